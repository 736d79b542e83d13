/*
 * A view model for the live TV screens that forwards every call to an injected LivePresenterUI and
 * keeps no state of its own. Screens use it in three ways: to link LiveData streams (paged channel
 * lists, categories, search results, stream URLs, catch-up programmes and main screen content), to
 * issue commands that change selection, category, playback mode or navigation, and to query
 * positions and sizes. Commands return nothing; their results reach screens only through the
 * linked streams, so a screen should observe a stream before triggering the load that fills it.
 */
package com.tordanor.android.tv_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterUI

import javax.inject.Inject

class TvLiveViewModel @Inject constructor(private val presenter: LivePresenterUI) : StbBaseViewModel() {

    /**
     * Both strategy overrides come from StbBaseViewModel and are passed straight on to the
     * presenter.
     */
    override fun setDefaultStrategy() {
        presenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        presenter.setStubStrategy()
    }

    fun linkChannelItemsPagingList(): LiveData<PagedList<ChannelItem>>? {
        return presenter.linkChannelItemsPagingList()
    }

    /**
     * Each emission pairs an Int with a map from Int to lists of named entities. The returned
     * object is mutable, so callers can also post into it.
     */
    fun linkLiveMainScreenContentLiveData(): MutableLiveData<Pair<Int, MutableMap<Int, List<BaseNameEntity>>>?> {
        return presenter.linkLiveMainScreenContentLiveData()
    }

    fun invalidateDataSource() {
        presenter.invalidateDataSource()
    }

    fun setPosition(position: Int) {
        presenter.setPosition(position)
    }

    fun setSelectedChannel(channelItem: ChannelItem) {
        presenter.setSelectedChannel(channelItem)
    }

    fun setPreviousSelectedChannel(channelItem: ChannelItem?) {
        presenter.setPreviousSelectedChannel(channelItem)
    }

    fun searchChannel(searchString: String?) {
        presenter.searchChannel(searchString)
    }

    fun linkCategoryListLiveData(): LiveData<List<TvCategory>?> {
        return presenter.linkTvCategoryLiveData()
    }

    /**
     * Always passes false as the presenter's second switchCategory argument.
     */
    fun switchCategory(category: TvCategory) {
        presenter.switchCategory(category, false)
    }

    /**
     * Registers the callback the presenter uses to report changes of the global live screen.
     */
    fun setGlobalViewStateListener(onChangeGlobalLiveScreen: LivePresenterImpl.OnChangeGlobalTvScreen) {
        presenter.setGlobalViewStateListener(onChangeGlobalLiveScreen)
    }

    /**
     * The navigation methods here only forward requests to the presenter's goto methods; the view
     * model never switches screens itself.
     */
    fun moveOnTvList() {
        presenter.gotoTvList()
    }

    fun moveOnTvSearch() {
        presenter.gotoTvSearch()
    }

    fun moveOnTvMainScreen() {
        presenter.gotoTvMainScreen()
    }

    fun linkSearchChannelPagingLiveData(): LiveData<PagedList<ChannelItem>>? {
        return presenter.linkSearchPagingLiveData()
    }

    fun linkSearchChannelsLiveData(): MutableLiveData<List<ChannelItem>?> {
        return presenter.linkSearchChannelsLiveData()
    }

    fun moveOnTvPlayer(channelItem: ChannelItem) {
        presenter.gotoTvPlay(channelItem)
    }

    /**
     * Returns whatever TvModel the presenter holds; the view model keeps no copy of its own.
     */
    fun getModel(): TvModel = presenter.getTvModel()
    val model: TvModel @JvmName("modelProperty") get() = getModel()

    fun linkTVUrlLiveData(): LiveData<MediaUrl?> {
        return presenter.getTVUrlLiveData()
    }

    /**
     * The loaded URL is not returned; it reaches observers of linkTVUrlLiveData.
     */
    fun loadTVChannelUrl() {
        presenter.loadTVChannelUrl()
    }

    fun selectRewindMode() {
        presenter.selectRewindMode()
    }

    fun selectSmartCatchUpMode() {
        presenter.selectSmartCatchUpMode()
    }

    /**
     * The loaded programmes reach observers of linkCatchUpProgrammeListLiveData rather than being
     * returned.
     */
    fun getSmartCatchUps() {
        presenter.getSmartCatchUps()
    }

    fun linkCatchUpProgrammeListLiveData(): LiveData<List<SmartCatchUpProgrammeItem>?> {
        return presenter.linkProgrammeLiveData()
    }

    /**
     * The Long destination is passed unchanged; the presenter decides how it is interpreted.
     */
    fun rewindTo(rewindDestination: Long) {
        presenter.rewindTo(rewindDestination)
    }

    fun getLiveMediaCondition(): MediaDataCondition {
       return presenter.getLiveMediaCondition()
    }

    fun getCurrentMediaCondition(): MediaDataCondition {
        return presenter.getCurrentMediaCondition()
    }

    fun selectOnlineMode() {
        presenter.selectOnlineMode()
    }

    fun disableRewindStream() {
        presenter.disableRewindStream()
    }

    fun setSelectedCategory(tvCategory: TvCategory) {
        presenter.setSelectedCategory(tvCategory)
    }

    fun setWatchedData() {
        presenter.setWatchedData()
    }

    fun setStartPlaying() {
        presenter.setStartPlaying()
    }

    fun clearSelectedChannel() {
        presenter.clearSelectedChannel()
    }

    /**
     * The catch-up, its date and the chosen programme are handed over together in a single call.
     */
    fun setSelectedCatchUpProgramme(catchup: Catchup,
                                    date: Long,
                                    catchupProgramme: CatchupProgramme) {
        presenter.setSelectedCatchUpProgramme(catchup, date, catchupProgramme)
    }

    fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        presenter.sendCommandToAddNpvrItem(programme, channelId)
    }

    fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>?> {
        return presenter.linkTvChannelsLiveData()
    }

    /**
     * viewModelScope is cancelled when this view model is cleared, so any coroutines the presenter
     * launches in it stop along with the view model.
     */
    fun initMainData() {
        presenter.initData(viewModelScope)
    }

    fun linkTotalItemCountsInCategoryLiveData(): LiveData<Int?> {
        return presenter.linkTotalItemsInCategoryLiveData()
    }

    fun clearAll() {
        presenter.clearAll()
    }

    fun resetCategoryToDefault() {
        presenter.resetCategoryToDefault()
    }

    /**
     * Forwards to the presenter's setTvGlobalState; the names differ only in word order.
     */
    fun setGlobalTvState(state: TvModel.GlobalTvModelState) {
        presenter.setTvGlobalState(state)
    }

    /**
     * Either lambda may be null. This pair is for the main channel list; setSearchBoundaries
     * passes the same kind of pair for search results.
     */
    fun setBoundaryValues(onBoundaryLambda: ((channel: ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        presenter.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
    }

    /**
     * The result is nullable, so callers must handle a position that yields no channel.
     */
    fun getChannelByPosition(position: Int): ChannelItem? {
        return presenter.getChannelByPosition(position)
    }

    /**
     * Accepts a null channel and still returns an Int, so callers get a position even with no
     * channel to look up.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        return presenter.getChannelItemPosition(channelItem)
    }

    fun clearSingleChannelLiveData() {
        presenter.clearSingleChannelLiveData()
    }

    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?> {
        return presenter.linkSingleChannelLiveData()
    }

    fun saveLatestChannelId(id: Int) {
        presenter.saveLatestChannelId(id)
    }

    /**
     * Forwards to the presenter's setByBackToEpgButton.
     */
    fun setBackByEpgButton(backByEpgButton: Boolean) {
        presenter.setByBackToEpgButton(backByEpgButton)
    }

    fun getCategorySize(category: TvCategory): Int {
        return presenter.getCategorySize(category)
    }

    /**
     * The flag passes straight through to the presenter and decides whether the refresh is limited
     * to the selected category.
     */
    fun refreshChannelByNumber(number: Int, isNeedDoOnlyInSelectedCategory: Boolean) {
        presenter.refreshChannelByNumber(number, isNeedDoOnlyInSelectedCategory)
    }

    fun getLastIndexForCurrentCategory(): Int {
        return presenter.getLastIndexForCurrentCategory()
    }

    fun getLiveMainScreenContent(isNeedSeeAll: Boolean, startPosition: Int) {
        presenter.getLiveMainScreenContent(isNeedSeeAll, startPosition)
    }

    fun getCategoryList() {
       presenter.getCategoryList()
    }

    /**
     * Always passes false as the presenter's second doSearch argument.
     */
    fun doSearch(searchString: String) {
        presenter.doSearch(searchString, false)
    }

    fun invalidateSearchDataSource() {
        presenter.invalidateSearchDataSource()
    }

    fun setSearchBoundaries(onBoundaryLambda: ((channel: ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        presenter.setSearchBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
    }

    /**
     * Pushes a navigation state onto the presenter's live stack. removeLastStateItemFromStack
     * drops the newest entry, and clearLiveStack empties the stack.
     */
    fun addPreviousGlobalLiveState(state: NavigationItems) {
        presenter.addPreviousGlobalLiveState(state)
    }

    fun removeLastStateItemFromStack() {
        presenter.removeLastStateItemFromStack()
    }

    fun clearLiveStack() {
        presenter.clearLiveStack()
    }

    /**
     * isSearch defaults to false when omitted; the value is passed to the presenter unchanged.
     */
    fun clearChannelsData(isSearch: Boolean = false) {
        presenter.clearChannelsData(isSearch)
    }

    fun getRecentlyChannel() {
        presenter.getRecentlyChannel()
    }

    fun clearMainContentLiveData() {
       presenter.clearMainContentLiveData()
    }
}
