/*
 * Connects the EPG and TV use cases to the UI. The EPG use case receives this object and calls
 * back into it, and the results are published as LiveData for channels, channel count, categories
 * and record refreshes. The paged EPG list is built from an EpgDataSourceFactory that receives
 * this presenter and a category. getEpgItemLoadInitial and getEpgItemLoadRange forward
 * PositionalDataSource callbacks to epgUseCase.updateEpgContent. initData must run before anything
 * that touches scope, and invalidateDataSource must run before linkEpgPagedLiveData returns
 * non-null. Search and category changes write to the TV model first, then invalidate the current
 * data source so the next load reads the new state.
 */
package com.tordanor.android.epg_ui.presenter.epg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.EpgPresenter
import com.tordanor.android.epg_core.EpgUseCase
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presentation.paging.EpgDataSourceFactory
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class EpgPresenterImpl @Inject constructor(
        private val epgUseCase: EpgUseCase,
        private val tvUseCase: TvUseCase,
        private val errorProcessing: ErrorProcessing
) : EpgPresenter {

    /**
     * Set only by initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope

    private val channelsLiveData: SingleLiveData<List<BaseChannel>> = SingleLiveData()

    /**
     * With placeholders on, the paged list reserves empty slots up to the totalCount given by the
     * initial load.
     */
    private val placeholders = true

    /**
     * Stays null until invalidateDataSource runs; until then switchCategory skips updating it.
     */
    private var dataSourceFactory: EpgDataSourceFactory? = null

    private val epgCategoryLiveData = MutableLiveData<List<TvCategory>>()
    private val channelsInCategoryLiveData = SingleLiveData<Int>()
    private val epgProgrammeRecordRefreshingLiveData = SingleLiveData<String>()

    private lateinit var pagedListConfig: PagedList.Config
    private var epgPagedLiveData: LiveData<PagedList<EpgItem>>? = null
    private val fetchExecutor = Executors.newSingleThreadExecutor()

    /**
     * Both lambdas are read when each boundary event fires, so calling setBoundaryListener later
     * takes effect without rebuilding the paged LiveData. A null lambda means that event is
     * ignored.
     */
    private var boundaryListenerLambda: ((EpgItem) -> Unit)? = null
    private var boundaryListenerZeroITemsLambda: (() -> Unit)? = null

    private val onBoundaryCallBack: PagedList.BoundaryCallback<EpgItem> = object : PagedList.BoundaryCallback<EpgItem>() {
        override fun onZeroItemsLoaded() {
            boundaryListenerZeroITemsLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtFrontLoaded(itemAtFront: EpgItem) {
            boundaryListenerLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    /**
     * The scope is stored before the use cases get it. Only the EPG use case receives this
     * presenter for callbacks; the TV use case receives null.
     */
    fun initData(viewModelScope: CoroutineScope) {
        scope = viewModelScope
        epgUseCase.initData(scope, this)
        tvUseCase.initData(scope, null)
    }

    fun setBoundaryListener(onBoundaryCallbAck: ((EpgItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        boundaryListenerLambda = onBoundaryCallbAck
        boundaryListenerZeroITemsLambda = onBoundaryZeroLambda
    }

    fun setDefaultStrategy() {
        epgUseCase.setDefaultStrategy()
    }

    fun setStubStrategy() {
        epgUseCase.setStubStrategy()
    }

    fun getModel(): TvModel = tvUseCase.model

    fun getEpgModel(): EpgModel = epgUseCase.model

    override fun showErrorScreen(dataResult: DataResult<*>) {
        errorProcessing.errorDataForPost.postValue(dataResult)
    }

    override fun setUiState(uiState: EpgModel.UI_STATE) {
        epgUseCase.setUiState(uiState)
    }

    override fun setSelectedEpgItem(epgItem: EpgItem?) {
        epgUseCase.setSelectedEpgItem(epgItem)
    }

    override fun setSelectedDate(date: Long?) {
        epgUseCase.setSelectedDate(date)
    }

    /**
     * The order is required: initEpgLiveData dereferences dataSourceFactory with !! and reads
     * pagedListConfig. Each call builds a new LiveData, so observers must call
     * linkEpgPagedLiveData again.
     */
    fun invalidateDataSource() {
        invalidateFactory()
        initPaginationConfig()
        initEpgLiveData()
    }

    private fun invalidateFactory() {
        // Falls back to the model's allCategory when no category is selected.
        dataSourceFactory = EpgDataSourceFactory(this, tvUseCase.model.selectedCategory ?: tvUseCase.model.allCategory)
    }

    /**
     * Both loader methods below always request 15 items from the use case, matching the page size.
     */
    private fun initPaginationConfig() {
        pagedListConfig = PagedList.Config.Builder()
                .setEnablePlaceholders(placeholders)
                .setInitialLoadSizeHint(30)
                .setPageSize(15)
                .build()
    }

    /**
     * Every build shares one single-thread executor, so page fetches run off the main thread.
     */
    private fun initEpgLiveData() {
        epgPagedLiveData = LivePagedListBuilder(dataSourceFactory!!, pagedListConfig)
                .setBoundaryCallback(onBoundaryCallBack)
                .setFetchExecutor(fetchExecutor)
                .build()
    }

    /**
     * Range loads deliver items only, so the position and total supplied by the use case are
     * dropped.
     */
    fun getEpgItemLoadRange(startPosition: Int, category: TvCategory, callback: PositionalDataSource.LoadRangeCallback<EpgItem>) {
        SPlog.d("EPG", " getEpgItemLoadRange ")
        epgUseCase.updateEpgContent(
                category,
                startPosition, 15,
                { epgList: List<EpgItem>, _: Int, _: Int -> callback.onResult(epgList) },
                tvUseCase.model.searchString,
                false,
                false
        )
    }

    /**
     * onResult receives the position and totalCount, which size the placeholder list. The first
     * flag is true while no non-empty category list has been stored. Because refreshCategoryList
     * uses postValue, a list it has posted may not be visible here yet.
     */
    fun getEpgItemLoadInitial(startPosition: Int, category: TvCategory, callback: PositionalDataSource.LoadInitialCallback<EpgItem>) {
        SPlog.d("EPG", " getEpgItemLoadInitial ")
        epgUseCase.updateEpgContent(
                category,
                startPosition, 15,
                { epgList: List<EpgItem>, position: Int, totalCount: Int -> callback.onResult(epgList, position, totalCount) },
                tvUseCase.model.searchString,
                epgCategoryLiveData.value.isNullOrEmpty(),
                true
        )
    }

    fun linkEpgPagedLiveData(): LiveData<PagedList<EpgItem>>? = epgPagedLiveData

    override fun refreshProgrammesRecordState(channelId: Int, id: Int) {

    }

    override fun refreshProgrammeRecord(programmeName: String) {
        epgProgrammeRecordRefreshingLiveData.postValue(programmeName)
    }

    /**
     * postValue lets the use case call this from a background thread; observers get the list and
     * its size.
     */
    override fun refreshChannels(channelsList: List<BaseChannel>) {
        channelsLiveData.postValue(channelsList)
        channelsInCategoryLiveData.postValue(channelsList.size)
    }

    fun linkChannelsInCategorySize(): LiveData<Int> {
        return channelsInCategoryLiveData
    }

    fun linkChannelsLiveData(): LiveData<List<BaseChannel>> {
        return channelsLiveData
    }

    override fun refreshCategoryList(categoryList: List<TvCategory>) {
        epgCategoryLiveData.postValue(categoryList)
    }

    /**
     * Search always switches to the all-channels category. A null string clears the search, and
     * invalidating the live data source makes the factory create a new one.
     */
    fun searchRequest(searchString: String?) {
        setSelectedCategory(tvUseCase.model.allCategory)
        setSearchString(searchString)
        dataSourceFactory?.category = tvUseCase.model.allCategory
        epgPagedLiveData?.value?.dataSource?.invalidate()
    }

    /**
     * Switching category clears the search with an empty string. The model and the factory are
     * updated before the invalidation, so the replacement data source loads the new category.
     */
    fun switchCategory(category: TvCategory) {
        setSelectedCategory(category)
        setSearchString("")
        dataSourceFactory?.category = category
        epgPagedLiveData?.value?.dataSource?.invalidate()
        tvUseCase.switchCategory(category)
    }

    fun setSelectedChannel(selectedChannel: BaseChannel) {
        tvUseCase.setSelectedTvChannelById(selectedChannel.id)
    }

    fun linkEpgCategoryLiveData(): LiveData<List<TvCategory>> {
        return epgCategoryLiveData
    }

    fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        epgUseCase.sendCommandToAddNpvrItem(programme, channelId)
    }

    fun setSelectedCategory(tvCategory: TvCategory) {
        tvUseCase.setSelectedCategory(tvCategory)
    }

    /**
     * null calls clearSearchString, while "" goes through setSearchString unchanged.
     */
    private fun setSearchString(searchString: String?) {
        if (searchString != null) tvUseCase.setSearchString(searchString)
        else tvUseCase.clearSearchString()
    }

    fun linkRefresRecordLiveData(): LiveData<String> {
        return epgProgrammeRecordRefreshingLiveData
    }

    /**
     * The live stack is emptied first, so the given navigation item is the only entry added.
     */
    override fun addToTVBackStack(navigationItems: NavigationItems) {
        tvUseCase.clearLiveStack()
        tvUseCase.addPreviousGlobalLiveState(navigationItems)
    }

    /**
     * UI LiveData is cleared before the TV use case state, stack and saved channel id are reset.
     */
    fun clearTvData() {
        clearUITvData()
        tvUseCase.clearLiveStack()
        tvUseCase.saveLatestChannelId(-1)
        tvUseCase.clearAll()
    }

    /**
     * Uses setValue, so it must run on the main thread. Detaching stops the current paged list
     * from loading more pages.
     */
    fun clearUITvData() {
        epgCategoryLiveData.value = null
        channelsLiveData.value = null
        epgPagedLiveData?.value?.detach()
    }

    fun getCategories() {
        epgUseCase.getCategories()
    }

    fun isByBackToEpgButton(): Boolean {
        return tvUseCase.isByBackToEpgButton
    }

    fun removeLastItemFromTvScreenStack() {
        tvUseCase.removeLastStateFromStack()
    }

    fun clearTvScreensStack() {
        tvUseCase.clearLiveStack()
    }

    /**
     * Returns null when the TV model holds no previous state.
     */
    fun getPreviousGlobalLiveState(): NavigationItems? {
        return tvUseCase.model.previousGlobalLiveState
    }
}
