/*
 * Exposes the live TV presenter to mobile screens as a ViewModel: every method forwards straight
 * to the injected LivePresenterUI, so the channel, category, search and paging state lives in the
 * presenter and not here. Screens observe the LiveData handed back by the link methods, push input
 * such as category, channel, search text and playback mode through the setters, and drive
 * navigation with the moveOn methods. Nothing is cached in this class, so each link call returns
 * whatever the presenter returns at that moment, and any required call order is the presenter's.
 * initMainData is the one call that supplies something the presenter cannot get by itself: this
 * ViewModel's coroutine scope.
 */
package com.tordanor.android.tv_ui.presentation.mobile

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
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterUI

import javax.inject.Inject

/**
 * The presenter is constructor-injected, so its lifetime and whether it is shared are decided by
 * the injection graph, not by this ViewModel.
 */
class MobileTvViewModel @Inject constructor(private val presenter: LivePresenterUI) : MobileBaseViewModel() {

    /**
     * Both strategy overrides come from MobileBaseViewModel and simply hand the switch over to the
     * presenter.
     */
    override fun setDefaultStrategy() {
        presenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        presenter.setStubStrategy()
    }

    /**
     * The search always passes true as the presenter's second argument; callers of this method
     * cannot choose that value.
     */
    fun doSearch(searchString: String) {
        presenter.doSearch(searchString, true)
    }

    /**
     * Accepts a null channel and returns whatever Int the presenter computes for it.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int = presenter.getChannelItemPosition(channelItem)
    fun linkChannelItemsPagingList(): LiveData<PagedList<ChannelItem>>? = presenter.linkChannelItemsPagingList()
    fun linkLiveMainScreenContentLiveData(): MutableLiveData<Pair<Int, MutableMap<Int, List<BaseNameEntity>>>?> = presenter.linkLiveMainScreenContentLiveData()

    fun linkSearchChannelPagingLiveData(): LiveData<PagedList<ChannelItem>>? = presenter.linkSearchPagingLiveData()
    fun linkSearchChannelsLiveData(): MutableLiveData<List<ChannelItem>?> = presenter.linkSearchChannelsLiveData()

    /**
     * The search list has its own boundary callbacks, kept apart from setBoundaryValues for the
     * main channel list; either lambda may be null.
     */
    fun setSearchBoundaries(onBoundaryLambda: ((ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        presenter.setSearchBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
    }

    /**
     * These three calls edit the presenter's stack of navigation states: push a state, pop the
     * newest one, or empty it.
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
     * isSearch defaults to false, so a bare call targets the non-search channel data.
     */
    fun clearChannelsData(isSearch: Boolean = false) = presenter.clearChannelsData(isSearch)
    fun getCategoryList() = presenter.getCategoryList()
    fun invalidateDataSource() = presenter.invalidateDataSource()
    fun setPosition(position: Int) = presenter.setPosition(position)
    fun setSelectedChannel(channelItem: ChannelItem) = presenter.setSelectedChannel(channelItem)
    fun setPreviousSelectedChannel(channelItem: ChannelItem?) = presenter.setPreviousSelectedChannel(channelItem)
    fun searchChannel(searchString: String?) = presenter.searchChannel(searchString)
    fun linkCategoryListLiveData(): LiveData<List<TvCategory>?> = presenter.linkTvCategoryLiveData()
    fun switchCategory(category: TvCategory) = presenter.switchCategory(category)
    fun setGlobalViewStateListener(onChangeGlobalLiveScreen: LivePresenterImpl.OnChangeGlobalTvScreen) = presenter.setGlobalViewStateListener(onChangeGlobalLiveScreen)

    fun moveOnTvList() = presenter.gotoTvList()
    fun moveOnTvPlayer(channelItem: ChannelItem) = presenter.gotoTvPlay(channelItem)
    fun moveOnTvMainScreen() = presenter.gotoTvMainScreen()

    fun getModel(): TvModel = presenter.getTvModel()
    val model: TvModel @JvmName("modelProperty") get() = getModel()

    fun linkTVUrlLiveData(): LiveData<MediaUrl?> = presenter.getTVUrlLiveData()
    fun loadTVChannelUrl() = presenter.loadTVChannelUrl()

    fun selectRewindMode() {
        presenter.selectRewindMode()
    }

    fun selectSmartCatchUpMode() {
        presenter.selectSmartCatchUpMode()
    }

    fun getSmartCatchUps() {
        presenter.getSmartCatchUps()
    }

    fun linkCatchUpProgrammeListLiveData(): LiveData<List<SmartCatchUpProgrammeItem>?> = presenter.linkProgrammeLiveData()

    /**
     * rewindDestination is a Long passed through unchanged; its unit and range are set by the
     * presenter.
     */
    fun rewindTo(rewindDestination: Long) {
        presenter.rewindTo(rewindDestination)
    }

    fun getLiveMediaCondition(): MediaDataCondition = presenter.getLiveMediaCondition()

    fun getCurrentMediaCondition(): MediaDataCondition = presenter.getCurrentMediaCondition()

    fun selectOnlineMode() {
        presenter.selectOnlineMode()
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

    fun setSelectedCatchUpProgramme(catchup: Catchup, date: Long, catchupProgramme: CatchupProgramme) =
            presenter.setSelectedCatchUpProgramme(catchup, date, catchupProgramme)

    fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        presenter.sendCommandToAddNpvrItem(programme, channelId)
    }

    fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>?> = presenter.linkTvChannelsLiveData()
    /**
     * viewModelScope is cancelled when this ViewModel is cleared, so coroutines the presenter
     * launches in it stop together with the ViewModel.
     */
    fun initMainData(): Unit = presenter.initData(viewModelScope)

    fun linkTotalItemCountsInCategoryLiveData(): LiveData<Int?> = presenter.linkTotalItemsInCategoryLiveData()

    fun getLiveMainScreenContent(isNeedSeeAll: Boolean, startPosition: Int) = presenter.getLiveMainScreenContent(isNeedSeeAll, startPosition)

    fun clearAll() = presenter.clearAll()

    fun resetCategoryToDefault() = presenter.resetCategoryToDefault()

    fun setGlobalTvState(state: TvModel.GlobalTvModelState) = presenter.setTvGlobalState(state)

    /**
     * Returns SingleLiveData rather than plain LiveData; each emission is a Unit signal that
     * carries no payload.
     */
    fun linkUpdaterIndicator(): SingleLiveData<Unit> = presenter.linkUpdaterLiveData()

    fun setBoundaryValues(onBoundaryLambda: ((ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) =
            presenter.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)

    fun invalidateSearchDataSource() {
        presenter.invalidateSearchDataSource()
    }

    /**
     * The result is nullable, so callers must handle a position for which the presenter has no
     * channel.
     */
    fun getChannelByPosition(position: Int): ChannelItem? {
        return presenter.getChannelByPosition(position)
    }

    fun saveLatestChannelId(id: Int) {
        presenter.saveLatestChannelId(id)
    }
}
