/*
 * Exposes the library screen's actions to the mobile UI by forwarding every call to one injected
 * LibraryPresenterUI, so this view model holds no state of its own. initMainData hands the
 * presenter viewModelScope, which means coroutines the presenter launches there are cancelled when
 * this view model is cleared. The screen observes the presenter's LiveData through the link
 * methods. It drives filtering, sorting, search, paging, selection, deletion, edit state and
 * navigation through one-line delegates whose behaviour lives entirely in the presenter.
 */
package com.tordanor.android.library_ui.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import javax.inject.Inject

class MobileLibraryViewModel @Inject constructor(private val libraryPresenter: LibraryPresenterUI) :
    MobileBaseViewModel() {

    /**
     * Placeholders are switched on before the presenter initialises its data, so that setting is
     * already in place when initialisation runs.
     */
    fun initMainData() {
        libraryPresenter.setPlaceholders(true)
        libraryPresenter.initPresenterData(viewModelScope)
    }

    /**
     * Both strategy overrides come from MobileBaseViewModel and only pass the switch on to the
     * presenter.
     */
    override fun setDefaultStrategy() {
        libraryPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        libraryPresenter.setStubStrategy()
    }

    /**
     * These record streams have nullable return types, so a caller must handle a null result
     * before observing.
     */
    fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>? = libraryPresenter.linkRecordsLiveData()
    fun removeRecord(libraryRecord: LibraryRecord) = libraryPresenter.removeRecord(libraryRecord)
    fun linkRecordDeletedLiveData(): LiveData<String>? = libraryPresenter.linkRecordDeletedLiveData()
    fun linkNonRecordsLiveData(): LiveData<List<LibraryRecord>>? = libraryPresenter.linkNonPagedRecordsLiveData()

    /**
     * Forwards the index that was reached; whether another page is loaded is decided by the
     * presenter.
     */
    fun needNextPage(index: Int) = libraryPresenter.needNextPage(index)
    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) = libraryPresenter.setLastSelectedRecord(lastSelectedRecord)

    fun switchStatusFilterValue(filterParam: StatusFilterParamValue) = libraryPresenter.switchStatusFilterValue(filterParam)
    fun switchDateSortValue(sortParam: DateSortParamValue) = libraryPresenter.switchDateSortParamValue(sortParam)
    /**
     * Despite its name, this changes the name sort parameter through switchNameSortParamValue
     * rather than a filter.
     */
    fun switchNameFilterValue(sortParam: NameSortParamValue) = libraryPresenter.switchNameSortParamValue(sortParam)
    fun switchSearchFilterValue(searchString: String) = libraryPresenter.switchSearchParamValue(searchString)

    fun getModel() = libraryPresenter.getLibraryModel()
    fun resetFiltersToDefault() = libraryPresenter.resetFiltersToDefault()
    fun moveToLibraryList() = libraryPresenter.gotoLibraryList()

    fun loadRecordUrl(recordId: Int) = libraryPresenter.loadRecordUrl(recordId)
    /**
     * Unlike the record streams, this LiveData itself is never null, but each emitted LibraryUrl
     * can be, so observers check every value.
     */
    fun linkLibraryUrlLiveData(): LiveData<LibraryUrl?> = libraryPresenter.linkLibraryUrlLiveData()
    fun setGlobalViewStateListenerForLibrary(onChangeGlobalLibraryScreen: LibraryPresenterImpl.OnChangeGlobalLibraryScreen) =
        libraryPresenter.setGlobalViewStateListener(onChangeGlobalLibraryScreen)

    fun moveOnLibraryPlayer(record: LibraryRecord) = libraryPresenter.gotoLibraryPlayer(record)

    fun initPagination() = libraryPresenter.initializePagingSystem()
    fun formRecentlyReadyModel() = libraryPresenter.formRecentlyReadyModel()
    fun linkTotalItemsCount(): LiveData<Int> = libraryPresenter.linkTotalItemsCount()
    fun sendRequestToRetryRecord(record: LibraryRecord) = libraryPresenter.sendRequestToRetryRecord(record)
    fun setSearchParamValue(searchString: String) = libraryPresenter.setSearchParamValue(searchString)
    fun savePreviousPage() = libraryPresenter.savePreviouspage()

    fun moveToListEditState() = libraryPresenter.moveToListEditState()
    fun moveToListNormalState() = libraryPresenter.moveToListNormalState()

    /**
     * The whole selection is handed to the presenter in a single request rather than record by
     * record.
     */
    fun sendRequestToDeletePoolRecords(deletePool: List<LibraryRecord>) = libraryPresenter.sendRequestToDeletePoolRecords(deletePool)

    fun resetFiltersToDefaultWithoutInvalidate() = libraryPresenter.resetFiltersToDefaultWithoutInvalidate()
    fun setGlobalViewStateForLibrary(state: LibraryModel.GlobalLibraryModelState) = libraryPresenter.setGlobalState(state)

    /**
     * Both lambdas are nullable and are forwarded together; the first receives a LibraryRecord,
     * while the second takes no argument.
     */
    fun setBoundaryListeners(onBoundaryLambda: ((LibraryRecord) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) =
        libraryPresenter.setBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
}
