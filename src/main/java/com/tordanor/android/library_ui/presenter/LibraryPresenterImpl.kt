/*
 * Connects the library screen to LibraryUseCase. UI calls are forwarded to the use case, and the
 * LibraryPresenter methods the use case calls post their results into LiveData that the UI
 * observes. Paging is built on a LibraryDataSourceFactory that is given this presenter. Its
 * initial, after and before loads come back here, go to getLibraryRecordsForLibrary, and the
 * results feed both the PagedList callback and a plain list LiveData. Filter and sort changes
 * update the use case and then invalidate the current data source, so paging restarts with the new
 * parameters. initializePagingSystem must run before linkRecordsLiveData returns anything but
 * null.
 */
package com.tordanor.android.library_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.LibraryPresenter
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.LibraryUseCase
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presenter.paging.LibraryDataSourceFactory

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Used as both the page size and the initial load hint, so the first load asks for the same 25
 * records as later pages.
 */
private const val PAGE_SIZE = 25

class LibraryPresenterImpl @Inject constructor(
    private val libUseCase: LibraryUseCase,
    private val errorProcessing: ErrorProcessing
) : LibraryPresenter, LibraryPresenterUI {

    /**
     * Posted from obtainDeleteResponse with the deleted record's name.
     */
    private val libraryRecordDeletedLiveData = SingleLiveData<String>()

    /**
     * Set through setBoundaryListener. While either one is null, its boundary event is ignored.
     */
    private var boundaryListenerLambda: ((LibraryRecord) -> Unit)? = null
    private var boundaryListenerZeroITemsLambda: (() -> Unit)? = null
    /**
     * Attached to every PagedList built here. The lambdas are read when an event fires, so a later
     * setBoundaryListener call takes effect without rebuilding the list.
     */
    private val onBoundaryCallBack: PagedList.BoundaryCallback<LibraryRecord> = object : PagedList.BoundaryCallback<LibraryRecord>() {
        override fun onZeroItemsLoaded() {
            boundaryListenerZeroITemsLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: LibraryRecord) {
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: LibraryRecord) {
            boundaryListenerLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    override fun clearAll() {
        libUseCase.clearAll()
    }

    /**
     * placeholders stays false here, and initializeConfigForPaging reads it when it builds the
     * config.
     */
    override fun setPlaceholders(b: Boolean) {
        placeholders = false
    }

    override fun setBoundaryListener(onBoundaryLambda: ((LibraryRecord) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        this.boundaryListenerLambda = onBoundaryLambda
        this.boundaryListenerZeroITemsLambda = onBoundaryZeroLambda
    }

    override fun sendRequestToDeletePoolRecords(deletePool: List<LibraryRecord>) {
        libUseCase.sendCommandToDeleteRecordsPool(deletePool)
    }

    private var placeholders: Boolean = false
    private var dataSourceFactory: LibraryDataSourceFactory? = null
    private lateinit var config: PagedList.Config
    /**
     * Null until initializePagingSystem runs. Each run replaces it with a new LiveData, so
     * observers holding the old one must call linkRecordsLiveData again.
     */
    private var libraryRecordLiveData: LiveData<PagedList<LibraryRecord>>? = null
    private val fetchExecutor = Executors.newSingleThreadExecutor()

    private lateinit var scope: CoroutineScope

    override fun initPresenterData(scope: CoroutineScope) {
        this.scope = scope
        // Hands the use case both the scope and this presenter.
        libUseCase.initializeUseCaseData(this.scope, this)
    }

    override fun globalLibraryStateChanged(model: LibraryModel) {
        // If no listener has been set, the state change is dropped.
        onChangeGlobalLibraryScreen?.onChangeGlobalLibraryScreen(model)
    }

    private var onChangeGlobalLibraryScreen: OnChangeGlobalLibraryScreen? = null
    override fun setGlobalViewStateListener(onChangeGlobalLibraryScreen: OnChangeGlobalLibraryScreen?) {
        this.onChangeGlobalLibraryScreen = onChangeGlobalLibraryScreen
    }

    override fun showErrorScreen(dataResult: DataResult<out Any>) {
        // Uses postValue, so callers may be on a background thread.
        errorProcessing.errorDataForPost.postValue(dataResult)
    }

    override fun setDefaultStrategy() {
        libUseCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        libUseCase.setStubStrategy()
    }

    private fun initializeConfigForPaging() {
        config = PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)
            .setEnablePlaceholders(placeholders)
            .setPrefetchDistance(30)
            .setInitialLoadSizeHint(PAGE_SIZE)
            .build()
    }

    private fun initializePagingList() {
        // dataSourceFactory!! and config both depend on initializePagingSystem having set them
        // first. The single-thread executor runs data source loads one at a time, off the main
        // thread.
        libraryRecordLiveData = LivePagedListBuilder(dataSourceFactory!!, config)
            .setBoundaryCallback(onBoundaryCallBack)
            .setFetchExecutor(fetchExecutor)
            .build()
    }

    /**
     * The order matters: the factory and config must exist before the list builder reads them.
     * Clearing recordsLiveData uses setValue, so this must run on the main thread.
     */
    override fun initializePagingSystem() {
        recordsLiveData.value = null
        initializeDataSourceFactory()
        initializeConfigForPaging()
        initializePagingList()
    }

    private fun initializeDataSourceFactory() {
        dataSourceFactory = LibraryDataSourceFactory(this)
    }

    private fun changeFilterParams() {
        // Invalidating the current list's data source makes the LiveData build a new one from the
        // factory and emit a fresh list. If paging is not set up or no list has been emitted yet,
        // nothing happens.
        libraryRecordLiveData?.value?.dataSource?.invalidate()
    }

    override fun getLibraryPageInitial(
        callback: PageKeyedDataSource.LoadInitialCallback<Int, LibraryRecord>,
        requestParams: LibraryRequestModel
    ) {
        // requestParams, totalItemSize and totalDownloadedItemsCount must all be non-null. The
        // keys are nulled at the edges, which stops paging in that direction. For example, a
        // response with isFirstPage true and isLastPage false yields previous key null and next
        // key nextKey.
        libUseCase.getLibraryRecordsForLibrary(requestParams) { list: List<LibraryRecord>, totalItemSize, totalDownloadedItemsCount, nextKey, previousKey, isLastPage, isFirstPage ->
            callback.onResult(list, totalItemSize!!, totalDownloadedItemsCount!!, if (isLastPage) null else nextKey, if (isFirstPage) null else previousKey)
            // recordsLiveData receives only this page, not the accumulated list. Only the initial
            // load updates the total count.
            recordsLiveData.postValue(list)
            totalItemsCountLiveData.postValue(totalDownloadedItemsCount)
        }
    }

    /**
     * Passes previousKey as the adjacent key for the next append, or null when the response is the
     * first page. A null key ends loading in this direction.
     */
    override fun getLibraryPageLoadAfter(callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>, requestParams: LibraryRequestModel) {
        libUseCase.getLibraryRecordsForLibrary(requestParams) { list: List<LibraryRecord>, totalItemSize, totalDownloadedItemsCount, nextKey, previousKey, isLastPage, isFirstPage ->
            callback.onResult(list, if (isFirstPage) null else previousKey!!)
            recordsLiveData.postValue(list)
        }
    }

    /**
     * Passes nextKey as the adjacent key, or null when the response is the last page.
     */
    override fun getLibraryPageLoadBefore(callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>, requestParams: LibraryRequestModel) {
        libUseCase.getLibraryRecordsForLibrary(requestParams) { list: List<LibraryRecord>, totalItemSize, totalDownloadedItemsCount, nextKey, previousKey, isLastPage, isFirstPage ->
            callback.onResult(list, if (isLastPage) null else nextKey)
            recordsLiveData.postValue(list)
        }
    }

    /**
     * Only indexes that are already loaded trigger loadAround. For example, with 50 items loaded,
     * index 49 is passed on and can trigger a prefetch within 30 items of the end, while index 50
     * is ignored.
     */
    override fun needNextPage(index: Int) {
        libraryRecordLiveData?.value?.let {
            val loadedCount = it.loadedCount
            if (index < loadedCount) {
                it.loadAround(index)
            }
        }
    }

    override fun removeRecord(libraryRecord: LibraryRecord) {
        libUseCase.sendCommandToDeleteRecord(libraryRecord)
    }

    override fun obtainDeleteResponse(recordName: String) {
        libraryRecordDeletedLiveData.postValue(recordName)
    }

    override fun sendRequestToRetryRecord(record: LibraryRecord) {
        libUseCase.sendRequestToRetryRecord(record)
    }

    override fun getLibraryModel(): LibraryModel {
        SPlog.d("LibraryPresenterImpl", "getLibraryModel() usecase $libUseCase")
        return libUseCase.model
    }

    override fun linkTotalItemsCount(): LiveData<Int> {
        return totalItemsCountLiveData
    }

    override fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>? {
        return libraryRecordLiveData
    }

    override fun linkRecordDeletedLiveData(): LiveData<String> {
        return libraryRecordDeletedLiveData
    }

    /**
     * Holds the latest page or item list posted here. initializePagingSystem sets it to null.
     */
    private var recordsLiveData = MutableLiveData<List<LibraryRecord>>()

    override fun linkNonPagedRecordsLiveData(): LiveData<List<LibraryRecord>> {
        return recordsLiveData
    }

    /**
     * Carries totalDownloadedItemsCount from the most recent initial load.
     */
    private var totalItemsCountLiveData = MutableLiveData<Int>()

    override fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) {
        libUseCase.setLastSelectedRecord(lastSelectedRecord)
    }

    /**
     * Each switch method updates the use case's parameter first, so the invalidated data source
     * builds its next request with the new value.
     */
    override fun switchStatusFilterValue(filterParam: StatusFilterParamValue) {
        libUseCase.setStatusFilterValue(filterParam)
        changeFilterParams()
    }

    override fun switchDateSortParamValue(sortParam: DateSortParamValue) {
        libUseCase.setDateSortParamValue(sortParam)
        changeFilterParams()
    }

    override fun switchNameSortParamValue(sortParam: NameSortParamValue) {
        libUseCase.setNameParamValue(sortParam)
        changeFilterParams()
    }

    override fun switchSearchParamValue(searchString: String) {
        libUseCase.setSearchParamValue(searchString)
        changeFilterParams()
    }

    override fun resetFiltersToDefault() {
        libUseCase.resetFiltersToDefault()
        changeFilterParams()
    }

    override fun setGlobalState(state: LibraryModel.GlobalLibraryModelState) {
        libUseCase.setGlobalState(state)
    }

    /**
     * Unlike switchSearchParamValue, this does not invalidate, so the current list stays until
     * something else triggers a reload.
     */
    override fun setSearchParamValue(searchString: String) {
        libUseCase.setSearchParamValue(searchString)

    }

    override fun moveToListNormalState() {
        libUseCase.moveToListNormalState()
    }

    override fun moveToListEditState() {
        libUseCase.moveToListEditState()
    }

    /**
     * The request model is formed before the fetch that uses it.
     */
    override fun getRecentlyAdded() {
        libUseCase.formRequestModelForDashboard()
        libUseCase.getRecordsForDashboard()
    }

    /**
     * Filled by refreshMainScreenRecords.
     */
    private val mainScreenLiveData = SingleLiveData<List<LibraryRecord>>()
    override fun linkRecentlyAddedRecords(): LiveData<List<LibraryRecord>> {
        return mainScreenLiveData
    }

    override fun refreshRecordsLiveData(items: List<LibraryRecord>) {
        recordsLiveData.postValue(items)
    }

    override fun refreshMainScreenRecords(content: List<LibraryRecord>) {
        mainScreenLiveData.postValue(content)
    }

    override fun formRecentlyReadyModel() {
        libUseCase.formRecentlyReadyModel()
    }

    override fun gotoLibraryPlayerRecently(record: LibraryRecord) {
        SPlog.d("LibraryPresenterImpl", "gotoLibraryPlayerRecently record=$record" + "\n" + "usecase = $libUseCase")
        libUseCase.gotoLibraryPlayRecently(record)
    }

    override fun gotoLibraryList() {
        libUseCase.gotoLibraryList()
    }

    /**
     * Filled by refreshRecordUrlLiveData after loadRecordUrl asks the use case for a record's URL.
     */
    private val recordUrlLiveData = SingleLiveData<LibraryUrl?>()

    override fun refreshRecordUrlLiveData(url: LibraryUrl) {
        recordUrlLiveData.postValue(url)
    }

    override fun runNoVideoInput() {
        // Sets null with setValue, so it must run on the main thread, and observers receive null.
        recordUrlLiveData.value = null
    }

    override fun linkLibraryUrlLiveData(): LiveData<LibraryUrl?> {
        return recordUrlLiveData
    }

    override fun loadRecordUrl(recordId: Int) {
        libUseCase.loadRecordUrl(recordId)
    }

    /**
     * Has no effect.
     */
    override fun savePreviouspage() {
        //nothing
    }

    override fun gotoLibraryPlayer(record: LibraryRecord) {
        libUseCase.gotoLibraryPlay(record)
    }

    /**
     * Resets the filters without invalidating, so the loaded list keeps its old parameters until
     * the next invalidation.
     */
    override fun resetFiltersToDefaultWithoutInvalidate() {
        libUseCase.resetFiltersToDefault()
    }

    /**
     * Receives the model on every globalLibraryStateChanged call. It is registered through
     * setGlobalViewStateListener.
     */
    interface OnChangeGlobalLibraryScreen {
        fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel)
    }
}
