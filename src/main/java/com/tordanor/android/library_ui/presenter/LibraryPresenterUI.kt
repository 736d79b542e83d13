/*
 * Defines the contract between the library screen and its presenter. The UI observes LiveData
 * streams for paged records, their total count, unpaged and recently added records, a record's URL
 * and deleted record IDs. It calls commands for navigation, list edit mode, sort, filter and
 * search changes, retries and deletes. The three getLibraryPage methods are the paging entry
 * points: LibraryDataSource hands them Paging's callback and the current request model, so the
 * presenter's answer is what fills the PagedList.
 */
package com.tordanor.android.library_ui.presenter

import androidx.lifecycle.LiveData
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue

import kotlinx.coroutines.CoroutineScope

interface LibraryPresenterUI {

    fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>?

    fun linkTotalItemsCount(): LiveData<Int>

    fun linkNonPagedRecordsLiveData(): LiveData<List<LibraryRecord>>

    fun linkRecentlyAddedRecords(): LiveData<List<LibraryRecord>>

    fun linkLibraryUrlLiveData(): LiveData<LibraryUrl?>

    fun linkRecordDeletedLiveData(): LiveData<String>

    fun gotoLibraryList()

    fun moveToListEditState()

    fun moveToListNormalState()

    fun resetFiltersToDefault()

    fun getLibraryModel(): LibraryModel

    fun gotoLibraryPlayer(libraryRecord: LibraryRecord)

    fun gotoLibraryPlayerRecently(model: LibraryRecord)

    fun loadRecordUrl(recordId: Int)

    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?)

    fun clearAll()

    fun switchDateSortParamValue(sortParam: DateSortParamValue)

    fun switchNameSortParamValue(sortParam: NameSortParamValue)

    fun switchStatusFilterValue(filterParam: StatusFilterParamValue)

    fun sendRequestToRetryRecord(record: LibraryRecord)

    fun sendRequestToDeletePoolRecords(deletePool: List<LibraryRecord>)

    fun removeRecord(libraryRecord: LibraryRecord)

    fun setGlobalState(state: LibraryModel.GlobalLibraryModelState)

    fun setSearchParamValue(searchString: String)

    fun switchSearchParamValue(newString: String)

    fun resetFiltersToDefaultWithoutInvalidate()

    fun formRecentlyReadyModel()

    fun initPresenterData(presenterScope: CoroutineScope)

    fun setDefaultStrategy()

    fun setStubStrategy()
    /**
     * To create PagedList and DataSource for it
     */
    fun initializePagingSystem()

    /**
     * actions for strategy
     */
    fun setPlaceholders(placeholders: Boolean)

    fun needNextPage(visibleItemPosition: Int)

    /**
     * To save page
     */
    fun savePreviouspage()

    /**
     * To set boundary listener, what will call if end of available data in PagedList
     */
    fun setBoundaryListener(boundaryCallback: ((LibraryRecord) -> Unit)?, boundaryZeroCallback: (() -> Unit)?)

    /**
     * To set callback for changes in global screen of library
     */
    fun setGlobalViewStateListener(onChangeGlobalLibraryScreen: LibraryPresenterImpl.OnChangeGlobalLibraryScreen?)

    /**
     * The implementation must eventually pass a result to the callback, because Paging shows no
     * first page until it does; the requestModel arrives as the data source read it, with no page
     * set by the caller.
     */
    fun getLibraryPageInitial(callback: PageKeyedDataSource.LoadInitialCallback<Int, LibraryRecord>,
                              requestModel: LibraryRequestModel)

    /**
     * LibraryDataSource writes the key Paging supplies into requestModel.page before calling this,
     * so the implementation fetches that page and hands it to the callback.
     */
    fun getLibraryPageLoadAfter(callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>,
                                requestModel: LibraryRequestModel)

    /**
     * Mirrors the load-after path for the page preceding the earliest loaded one, with
     * requestModel.page already set to Paging's key.
     */
    fun getLibraryPageLoadBefore(callback: PageKeyedDataSource.LoadCallback<Int, LibraryRecord>,
                                 requestModel: LibraryRequestModel)

    fun getRecentlyAdded()
}
