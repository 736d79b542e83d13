/*
 * Connects the TV use case to the live TV screens. The UI calls into the use case through this
 * class. Results come back through the refresh methods, which post into LiveData that screens
 * obtain from the link methods. Two paged channel lists, one for browsing and one for search, are
 * built from TvDataSourceFactory instances that hold this presenter, a category and a search
 * string. Category and search changes are written into a factory and then the current data source
 * is invalidated, so the next source is built with them. initData must run before use, and the
 * invalidateDataSource methods must run before the paged-list link methods return anything but
 * null.
 */
package com.tordanor.android.tv_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvPresenter
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_ui.presentation.stb.tv_list.paging.TvDataSourceFactory

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Implements both the use-case-facing TvPresenter and the screen-facing LivePresenterUI. Catch-up
 * selection is delegated to a separate CatchupUseCase.
 */
class LivePresenterImpl @Inject constructor(private val tvUseCase: TvUseCase,
                                            private var errorProcessing: ErrorProcessing,
                                            private var catchupUseCase: CatchupUseCase,
) : TvPresenter, LivePresenterUI {
    /**
     * Assigned only in initData and then handed to the use case; reading it earlier throws because
     * it is lateinit.
     */
    private lateinit var scope: CoroutineScope

    private var onChangeGlobalTvScreen: OnChangeGlobalTvScreen? = null

    private val tvCategoryLiveData: MutableLiveData<List<TvCategory>?> by lazy { MutableLiveData<List<TvCategory>?>() }

    private val tvChannelsLiveData: MutableLiveData<List<ChannelItem>?> by lazy { MutableLiveData<List<ChannelItem>?>() }
    private val tvTotalChannelsInCategoryLiveData: SingleLiveData<Int?> by lazy { SingleLiveData<Int?>() }
    private val tvMostWatchedChannelsLiveData: SingleLiveData<List<ChannelItem>?> by lazy { SingleLiveData<List<ChannelItem>?>() }
    private val tvRecentlyWatchedChannelsLiveData: SingleLiveData<List<ChannelItem>?> by lazy { SingleLiveData<List<ChannelItem>?>() }

    private val smartCatchupProgrammeLiveData: MutableLiveData<List<SmartCatchUpProgrammeItem>?> by lazy { MutableLiveData() }

    private val pagedUpdateIndicatorLiveData: SingleLiveData<Unit> by lazy { SingleLiveData<Unit>() }

    /**
     * The factory behind channelItemLiveData. It is replaced on every invalidateDataSource call
     * and mutated in place by category and search changes.
     */
    private var dataSourceFactory: TvDataSourceFactory? = null
    /**
     * Shared by both paged lists and rebuilt from the model's page size and prefetch distance
     * before each list is built.
     */
    private lateinit var config: PagedList.Config
    /**
     * Placeholders are on, so initial loads must report the total count for the list to be sized
     * in full.
     */
    private val placeholders: Boolean = true

    private var searchDataSourceFactory: TvDataSourceFactory? = null
    /**
     * Stays null until invalidateDataSource builds it, so linkChannelItemsPagingList can return
     * null.
     */
    private var channelItemLiveData: LiveData<PagedList<ChannelItem>>? = null

    private val singleChannelLiveData: SingleLiveData<Pair<TvCategory?, ChannelItem>?> = SingleLiveData()

    private var tvUrlLiveData: SingleLiveData<MediaUrl?> = SingleLiveData()

    private val searchTvChannelsLiveData: MutableLiveData<List<ChannelItem>?> by lazy { MutableLiveData<List<ChannelItem>?>() }
    private val liveMainScreenContentLiveData: MutableLiveData<Pair<Int, MutableMap<Int, List<BaseNameEntity>>>?> by lazy { MutableLiveData<Pair<Int, MutableMap<Int, List<BaseNameEntity>>>?>() }

    private var searchPagingChannelsLiveData: LiveData<PagedList<ChannelItem>>? = null

    private val searchFetchExecutor by lazy { Executors.newFixedThreadPool(2) }
    private val fetchExecutor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Passes this presenter, as TvPresenter, to the use case together with the scope.
     */
    override fun initData(viewModelScope: CoroutineScope) {
        scope = viewModelScope
        tvUseCase.initData(scope, this)
    }

    /**
     * Assigning value directly requires the main thread, while the posted values arrive later.
     * Detaching the current paged lists stops them from loading any more pages from their data
     * sources.
     */
    override fun clearAll() {
        tvUseCase.clearAll()
        tvCategoryLiveData.value = null
        tvChannelsLiveData.postValue(null)
        channelItemLiveData?.value?.detach()
        liveMainScreenContentLiveData.postValue(null)
        searchPagingChannelsLiveData?.value?.detach()
        searchTvChannelsLiveData.postValue(null)
        tvTotalChannelsInCategoryLiveData.postValue(null)

        smartCatchupProgrammeLiveData.postValue(null)
    }

    override fun linkProgrammeLiveData(): LiveData<List<SmartCatchUpProgrammeItem>?> {
        return smartCatchupProgrammeLiveData
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        errorProcessing.errorDataForPost.postValue(dataResult)
    }

    override fun setDefaultStrategy() {
        tvUseCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        tvUseCase.setStubStrategy()
    }

    override fun clearSelectedChannel() {
        tvUseCase.clearSelectedChannel()
    }

    /**
     * A null search string clears the search instead of storing one. Search always runs over
     * allCategory, so the selected category is overwritten. Only the factory fields change before
     * the invalidate; the LiveData then asks the factory for a fresh data source that uses them.
     */
    override fun searchChannel(searchString: String?) {
        searchString?.let { tvUseCase.setSearchString(it) } ?: tvUseCase.clearSearchString()

        tvUseCase.setSelectedCategory(tvUseCase.model.allCategory)
        tvUseCase.switchCategory(tvUseCase.model.allCategory)

        dataSourceFactory?.category = tvUseCase.model.allCategory
        dataSourceFactory?.searchString = tvUseCase.model.searchString

        SPlog.d("Search", " searchString $searchString")

        channelItemLiveData?.value?.dataSource?.invalidate()
    }

    /**
     * Requires searchDataSourceFactory and config to be set first, which is why
     * invalidateSearchDataSource builds them beforehand. The !! throws otherwise.
     */
    private fun initSearchLiveData() {
        searchPagingChannelsLiveData =
                LivePagedListBuilder(searchDataSourceFactory!!, config)
                        .setBoundaryCallback(onSearchBoundaryCallBack)
                        .setFetchExecutor(searchFetchExecutor)
                        .build()
    }

    /**
     * Order matters: the factory is created, then the config, then the LiveData that depends on
     * both.
     */
    override fun invalidateSearchDataSource() {
        invalidateSearchFactory()
        initConfig()
        initSearchLiveData()
    }

    /**
     * Always searches allCategory, using the search string already stored in the model.
     */
    private fun invalidateSearchFactory() {
        searchDataSourceFactory = TvDataSourceFactory(this, tvUseCase.model.allCategory, tvUseCase.model.searchString)
    }

    override fun linkSearchPagingLiveData(): LiveData<PagedList<ChannelItem>>? {
        return searchPagingChannelsLiveData
    }

    override fun linkSearchChannelsLiveData(): MutableLiveData<List<ChannelItem>?> {
        return searchTvChannelsLiveData
    }

    /**
     * Stored lambdas are read when the boundary callback fires, so they can be swapped after the
     * paged list is built. Passing null silences that event.
     */
    override fun setSearchBoundaryValues(onBoundaryLambda: ((ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        searchBoundaryListenerLambda = onBoundaryLambda
        searchBoundaryListenerZeroItemsLambda = onBoundaryZeroLambda
    }

    /**
     * With isNeedDoInvalidate false, only the factory is updated and the new string is used at the
     * next invalidation. An existing search list keeps showing old results until then.
     */
    override fun doSearch(searchString: String?, isNeedDoInvalidate: Boolean) {
        searchString?.let { tvUseCase.setSearchString(it) } ?: tvUseCase.clearSearchString()

        searchDataSourceFactory?.category = tvUseCase.model.allCategory
        searchDataSourceFactory?.searchString = tvUseCase.model.searchString

        SPlog.d("Search", " searchString $searchString")

        if (isNeedDoInvalidate) {
            searchPagingChannelsLiveData?.value?.dataSource?.invalidate()
        }
    }

    override fun refreshCategoryList(categoryList: List<TvCategory>?) {
        tvCategoryLiveData.postValue(categoryList)
    }

    /**
     * Clears the factory's search string, so switching category always leaves search mode. The
     * caller can set isInvalidateNeeded to false to defer reloading.
     */
    override fun switchCategory(category: TvCategory, isInvalidateNeeded: Boolean) {
        tvUseCase.setSelectedCategory(category)
        tvUseCase.switchCategory(category)

        dataSourceFactory?.category = category
        dataSourceFactory?.searchString = null

        if (isInvalidateNeeded) {
            channelItemLiveData?.value?.dataSource?.invalidate()
        }
    }

    /**
     * Falls back to allCategory when the model has no selected category after being reset. It does
     * not invalidate, so the visible list changes only on the next invalidation.
     */
    override fun resetCategoryToDefault() {
        tvUseCase.setSelectedCategory(null)
        tvUseCase.model.clearSearchString()

        dataSourceFactory?.category = tvUseCase.model.selectedCategory ?: tvUseCase.model.allCategory
        dataSourceFactory?.searchString = null
    }

    override fun linkTvCategoryLiveData(): LiveData<List<TvCategory>?> {
        return tvCategoryLiveData
    }

    override fun getCategoryList() {
        tvUseCase.getCategoryList()
    }

    override fun linkLiveMainScreenContentLiveData(): MutableLiveData<Pair<Int, MutableMap<Int, List<BaseNameEntity>>>?> {
        return liveMainScreenContentLiveData
    }

    override fun linkTotalItemsInCategoryLiveData(): LiveData<Int?> {
        return tvTotalChannelsInCategoryLiveData
    }

    override fun refreshTotalItemsCount(totalItemsCount: Int) {
        tvTotalChannelsInCategoryLiveData.postValue(totalItemsCount)
    }

    override fun getLiveMainScreenContent(isNeedSeeAll: Boolean, startPosition: Int) {
        tvUseCase.getLiveMainScreenContent(isNeedSeeAll, startPosition)
    }

    override fun refreshLiveMainScreenContent(content: Pair<Int, MutableMap<Int, List<BaseNameEntity>>>) {
        liveMainScreenContentLiveData.postValue(content)
    }

    override fun refreshSearchChannelItems(list: List<ChannelItem>) {
        searchTvChannelsLiveData.postValue(list)
    }

    /**
     * Same build order as invalidateSearchDataSource: factory, then config, then paged LiveData.
     * The factory starts from the selected category or allCategory, with no search string.
     */
    override fun invalidateDataSource() {
        invalidateFactory()
        initConfig()
        initChannelItemList()
    }

    /**
     * Invoked from onBoundaryCallBack. They stay null until setBoundaryValues is called, in which
     * case the boundary events are ignored.
     */
    private var boundaryListenerLambda: ((ChannelItem) -> Unit)? = null
    private var boundaryListenerZeroITemsLambda: (() -> Unit)? = null

    private var searchBoundaryListenerLambda: ((ChannelItem) -> Unit)? = null
    private var searchBoundaryListenerZeroItemsLambda: (() -> Unit)? = null

    override fun setBoundaryValues(onBoundaryLambda: ((ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        boundaryListenerLambda = onBoundaryLambda
        boundaryListenerZeroITemsLambda = onBoundaryZeroLambda
    }

    /**
     * Forwards paging boundary events of the search list to the lambdas set by
     * setSearchBoundaryValues. Zero items means the initial load came back empty. The front item
     * is the first item of the list once loaded.
     */
    private val onSearchBoundaryCallBack: PagedList.BoundaryCallback<ChannelItem> =
            object : PagedList.BoundaryCallback<ChannelItem>() {
                override fun onZeroItemsLoaded() {
                    searchBoundaryListenerZeroItemsLambda?.invoke()
                    super.onZeroItemsLoaded()
                }

                override fun onItemAtFrontLoaded(itemAtFront: ChannelItem) {
                    searchBoundaryListenerLambda?.invoke(itemAtFront)
                    super.onItemAtFrontLoaded(itemAtFront)
                }
            }

    /**
     * Same forwarding as the search callback, but for the browsing list and the lambdas from
     * setBoundaryValues.
     */
    private val onBoundaryCallBack: PagedList.BoundaryCallback<ChannelItem> =
            object : PagedList.BoundaryCallback<ChannelItem>() {
                override fun onZeroItemsLoaded() {
                    boundaryListenerZeroITemsLambda?.invoke()
                    super.onZeroItemsLoaded()
                }

                override fun onItemAtFrontLoaded(itemAtFront: ChannelItem) {
                    boundaryListenerLambda?.invoke(itemAtFront)
                    super.onItemAtFrontLoaded(itemAtFront)
                }
            }


    /**
     * Uses the model's selected category when present and otherwise allCategory.
     */
    private fun invalidateFactory() {
        dataSourceFactory = TvDataSourceFactory(this, tvUseCase.model.selectedCategory
                ?: tvUseCase.model.allCategory, null)
    }

    /**
     * The initial load hint equals the page size, so the first load fetches exactly one page. For
     * example, a page size of 50 loads items 0 to 49 first.
     */
    private fun initConfig() {
        config = PagedList.Config.Builder()
            .setPageSize(tvUseCase.model.tvPageSize)
            .setEnablePlaceholders(placeholders)
            .setInitialLoadSizeHint(tvUseCase.model.tvPageSize)
            .setPrefetchDistance(tvUseCase.model.prefetchDistance)
            .build()
    }

    /**
     * Each call reuses the same single-thread fetch executor for the new LiveData.
     */
    private fun initChannelItemList() {
        channelItemLiveData = LivePagedListBuilder(dataSourceFactory!!, config)
                .setBoundaryCallback(onBoundaryCallBack)
                .setFetchExecutor(fetchExecutor)
                .build()
    }

    override fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?> {
        return singleChannelLiveData
    }

    override fun refreshSingleChannelLiveData(channelItem: Pair<TvCategory?, ChannelItem>?) {
        singleChannelLiveData.postValue(channelItem)
    }

    override fun clearSingleChannelLiveData() {
        singleChannelLiveData.value = null
    }

    override fun saveLatestChannelId(id: Int) {
        tvUseCase.saveLatestChannelId(id)
    }

    override fun setByBackToEpgButton(byBackToEpgButton: Boolean) {
        tvUseCase.isByBackToEpgButton = byBackToEpgButton
    }

    override fun isByBackToEpgButton() = tvUseCase.isByBackToEpgButton

    override fun linkChannelItemsPagingList(): LiveData<PagedList<ChannelItem>>? {
        return channelItemLiveData
    }

    /**
     * The isSearch flag picks which pair of list and paged list to reset. Setting value directly
     * requires the main thread.
     */
    override fun clearChannelsData(isSearch: Boolean) {
        if (isSearch) {
            searchTvChannelsLiveData.value = null
            searchPagingChannelsLiveData?.value?.detach()
        } else {
            tvChannelsLiveData.value = null
            channelItemLiveData?.value?.detach()
        }
    }

    /**
     * Loads one page starting at startPosition for the given category and search string. With a
     * page size of 50 and a startPosition of 100, it requests items 100 to 149. The position and
     * total from the result lambda are not needed here because range loads take only the item
     * list. Each delivered page also posts to pagedUpdateIndicatorLiveData, so observers learn
     * that new items arrived. The boolean argument is true while no categories have been posted
     * yet.
     */
    override fun getChannelItemLoadRange(startPosition: Int, callback: PositionalDataSource.LoadRangeCallback<ChannelItem>, category: TvCategory, searchString: String?) {
        SPlog.d("Search", " getChannelItemLoadRange $searchString")

        val pageSize = tvUseCase.model.tvPageSize
        tvUseCase.updateTvContent(category,
                startPosition,
                pageSize,
                pagingCallbackLambda = { channelItemList, startPositionLambda, totalSize ->
                    callback.onResult(channelItemList)
                    pagedUpdateIndicatorLiveData.postValue(Unit)
                }, searchString, tvCategoryLiveData.value.isNullOrEmpty(), false)
    }

    /**
     * Fires once per delivered range page from getChannelItemLoadRange; initial loads do not
     * trigger it.
     */
    override fun linkUpdaterLiveData(): SingleLiveData<Unit> {
        return pagedUpdateIndicatorLiveData
    }

    /**
     * Requests from index 0 of the given category and passes isEveryNeedLoading as true. The
     * total is posted to the total-items
     * LiveData before the callback returns. With placeholders enabled, the total sizes the whole
     * list: a total of 230 and a page of 50 gives 230 slots with 180 placeholders.
     */
    override fun getChannelItemLoadInitial(startPosition: Int, callback: PositionalDataSource.LoadInitialCallback<ChannelItem>, category: TvCategory, searchString: String?) {
        SPlog.d("Search", " getChannelItemLoadInitial $searchString")

        val requestedCategory = category
        val pageSize = tvUseCase.model.tvPageSize

        tvUseCase.updateTvContent(requestedCategory, 0,
                pageSize,
                pagingCallbackLambda = { channelItemList, startPositionLambda, totalSize ->
                    refreshTotalItemsCount(totalSize)
                    callback.onResult(channelItemList, startPositionLambda, totalSize)
                }, searchString, tvCategoryLiveData.value.isNullOrEmpty(), isNeedUpdateChannels = true)
    }

    override fun refreshChannelItems(channelItems: List<ChannelItem>) {
        tvChannelsLiveData.postValue(channelItems)
    }

    override fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>?> {
        return tvChannelsLiveData
    }

    override fun getChannelByPosition(position: Int): ChannelItem? {
        return tvUseCase.getChannelByPosition(position)
    }

    override fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        return tvUseCase.getChannelItemPosition(channelItem)
    }

    override fun getCategorySize(category: TvCategory): Int {
        return tvUseCase.getCategorySize(category)
    }

    /**
     * The result is not returned here; it arrives later through refreshSingleChannelLiveData.
     */
    override fun refreshChannelByNumber(number: Int, isNeedDoOnlyInSelectedCategory: Boolean) {
        tvUseCase.getChannelByNumberFromStorage(number, isNeedDoOnlyInSelectedCategory)
    }

    override fun getLastIndexForCurrentCategory(): Int {
        return tvUseCase.getLastIndexForCurrentCategory()
    }

    override fun getRecentlyChannel() {
        tvUseCase.getRecentlyChannel()
    }

    override fun clearMainContentLiveData() {
        liveMainScreenContentLiveData.value = null
    }

    /**
     * Does nothing until setGlobalViewStateListener has supplied a listener. Only one listener is
     * held, and a later call replaces it.
     */
    override fun globalTvStateChanged(model: TvModel) {
        onChangeGlobalTvScreen?.onChangeGlobalTvScreen(model)
    }

    override fun setGlobalViewStateListener(onChangeGlobalTvScreen: OnChangeGlobalTvScreen) {
        this.onChangeGlobalTvScreen = onChangeGlobalTvScreen
    }

    override fun gotoTvList() {
        tvUseCase.gotoTvList()
    }

    override fun gotoTvSearch() {
        tvUseCase.gotoTvSearch()
    }

    override fun gotoTvMainScreen() {
        tvUseCase.gotoTvMainScreen()
    }

    override fun gotoTvPlay(channelItem: ChannelItem) {
        tvUseCase.gotoTvPlay(channelItem)
    }

    override fun gotoTvPlayMostWatched(channelItem: ChannelItem) {
        tvUseCase.gotoTvPlayMostWatched(channelItem)
    }

    override fun gotoTvPlayRecently(channelItem: ChannelItem) {
        tvUseCase.gotoTvPlayRecently(channelItem)
    }

    override fun setTvGlobalState(state: TvModel.GlobalTvModelState) {
        tvUseCase.setTvGlobalState(state)
    }

    override fun getTvModel(): TvModel {
        return tvUseCase.model
    }

    override fun setPosition(position: Int) {
        tvUseCase.setPosition(position)
    }

    override fun setSelectedChannel(channelItem: ChannelItem) {
        tvUseCase.setSelectedChannel(channelItem)
    }

    override fun setSelectedCategory(tvCategory: TvCategory) {
        tvUseCase.setSelectedCategory(tvCategory)
    }

    override fun setPreviousSelectedChannel(channelItem: ChannelItem?) {
        tvUseCase.setPreviousSelectedChannel(channelItem)
    }

    /**
     * Each result arrives separately through refreshRecentlyWatched and refreshMostWatched.
     */
    override fun refreshDashBoardContent() {
        getRecentlyWatched()
        getMostWatchedChannels()
    }

    private fun getRecentlyWatched() {
        tvUseCase.getRecentlyWatched()
    }

    private fun getMostWatchedChannels() {
        tvUseCase.getMostWatched()
    }

    override fun setWatchedData() {
        tvUseCase.setWatchedData()
    }

    override fun refreshMostWatched(channelItems: List<ChannelItem>) {
        tvMostWatchedChannelsLiveData.postValue(channelItems)
    }

    override fun refreshRecentlyWatched(channelItems: List<ChannelItem>) {
        tvRecentlyWatchedChannelsLiveData.postValue(channelItems)
    }

    override fun linkRecentlyWatched(): LiveData<List<ChannelItem>?> {
        return tvRecentlyWatchedChannelsLiveData
    }

    override fun linkMostWatchedLiveData(): LiveData<List<ChannelItem>?> {
        return tvMostWatchedChannelsLiveData
    }

    override fun getTVUrlLiveData(): LiveData<MediaUrl?> {
        return tvUrlLiveData
    }

    override fun loadTVChannelUrl() {
        tvUseCase.loadTVChannelUrl()
    }

    /**
     * Clearing the URL and setting a new one both use setValue, so these must be called on the
     * main thread. Observers see the change right away rather than after a post.
     */
    override fun runNoVideoInput() {
        tvUrlLiveData.value = null
    }

    override fun runVideo(tvChannelUrl: MediaUrl) {
        tvUrlLiveData.value = tvChannelUrl
    }

    override fun selectRewindMode() {
        tvUseCase.selectRewindMode()
    }

    override fun rewindTo(rewindDestination: Long) {
        tvUseCase.rewindTo(rewindDestination)
    }

    override fun getLiveMediaCondition(): MediaDataCondition {
        return tvUseCase.getLiveMediaCondition()
    }

    override fun getCurrentMediaCondition(): MediaDataCondition {
        return tvUseCase.getCurrentMediaCondition()
    }

    override fun setStartPlaying() {
        tvUseCase.setStartPlaying()
    }

    override fun selectOnlineMode() {
        tvUseCase.selectOnlineMode()
    }

    override fun disableRewindStream() {
        tvUseCase.disableRewindStream()
    }

    override fun getUrlForMainScreen(channelItem: ChannelItem) {
        tvUseCase.loadTVChannelUrlForMainScreen(channelItem)
    }

    override fun refreshCatchUpProgrammes(catchupProgrammesList: List<SmartCatchUpProgrammeItem>) {
        SPlog.d("Smart", " catchupProgrammesList $catchupProgrammesList")

        smartCatchupProgrammeLiveData.postValue(catchupProgrammesList)
    }

    override fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        tvUseCase.sendCommandToAddNpvrItem(programme, channelId)
    }

    override fun getSmartCatchUps() {
        tvUseCase.getSmartCatchUpProgrammesList()
    }

    /**
     * Smart catch-up mode is entered only when the selected channel carries a catch-up item. In
     * that case the same item is also selected in the catch-up use case. Otherwise nothing changes
     * apart from an error log.
     */
    override fun selectSmartCatchUpMode() {
        if (tvUseCase.model.selectedChannelItem?.catchupItem != null) {
            tvUseCase.selectSmartCatchUpMode()
            catchupUseCase.switchSelectedCatchupItem(tvUseCase.model.selectedChannelItem?.catchupItem)
        } else {
            SPlog.e("SmartCatchUp", "CatchUp for selected Channel is null!!!")
        }
    }

    override fun setCatchupGlobalState() {
        catchupUseCase.setGlobalStateForCatchupModel(CatchupModel.GlobalCatchupModelState.PLAYER)
    }

    /**
     * The order matters: dashboard data is cleared, then the catch-up item is looked up by channel
     * id, then the date and programme are chosen. The player state is set last, after the
     * selection is complete.
     */
    override fun setSelectedCatchUpProgramme(catchup: Catchup, date: Long, catchupProgramme: CatchupProgramme) {
        catchupUseCase.getModel().clearDashBoardData()
        catchupUseCase.switchSelectedCatchupItem(catchupUseCase.getCatchupByChannelId(catchup.catchupChannel.id))
        catchupUseCase.switchSelectedDate(date)
        catchupUseCase.switchSelectedProgramme(catchupProgramme)
        catchupUseCase.setGlobalStateForCatchupModel(CatchupModel.GlobalCatchupModelState.PLAYER)
    }

    override fun addPreviousGlobalLiveState(state: NavigationItems) {
        tvUseCase.addPreviousGlobalLiveState(state)
    }

    override fun removeLastStateItemFromStack() {
        tvUseCase.removeLastStateFromStack()
    }

    override fun clearLiveStack() {
        tvUseCase.clearLiveStack()
    }

    /**
     * Receives the whole TvModel whenever the use case reports a global state change through
     * globalTvStateChanged.
     */
    interface OnChangeGlobalTvScreen {
        fun onChangeGlobalTvScreen(tvModel: TvModel)
    }
}
