/*
 * Gives the STB library screen a view model that forwards every call to the injected library
 * presenter, which holds the records, the filters, paging and navigation. Screens read state
 * through the LiveData streams returned here and drive it through the switch, set and move calls.
 * initMainData passes viewModelScope, so coroutines the presenter starts in that scope are
 * cancelled when the view model is cleared.
 */
package com.tordanor.android.library_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import javax.inject.Inject

class StbLibraryViewModel @Inject constructor(
    private val libraryPresenter: LibraryPresenterUI,
) : StbBaseViewModel() {

    fun initMainData() {
        libraryPresenter.initPresenterData(viewModelScope)
    }

    /**
     * These two overrides of the base view model pass the choice of strategy straight to the
     * presenter.
     */
    override fun setDefaultStrategy() {
        libraryPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        libraryPresenter.setStubStrategy()
    }

    fun linkRecordsLiveData(): LiveData<PagedList<LibraryRecord>>? {
        return libraryPresenter.linkRecordsLiveData()
    }

    fun removeRecord(libraryRecord: LibraryRecord) {
        libraryPresenter.removeRecord(libraryRecord)
    }

    fun linkRecordDeletedLiveData(): LiveData<String> {
        return libraryPresenter.linkRecordDeletedLiveData()
    }

    /**
     * The non-paged counterpart of linkRecordsLiveData: a plain list rather than a PagedList.
     */
    fun linkNonRecordsLiveData(): LiveData<List<LibraryRecord>> {
        return libraryPresenter.linkNonPagedRecordsLiveData()
    }

    /**
     * The index is passed through unchanged, and the presenter decides whether it starts a load.
     */
    fun needNextPage(index: Int) {
        libraryPresenter.needNextPage(index)
    }

    fun setLastSelectedRecord(lastSelectedRecord: LibraryRecord?) {
        libraryPresenter.setLastSelectedRecord(lastSelectedRecord)
    }

    fun switchStatusFilterValue(filterParam: StatusFilterParamValue) {
        libraryPresenter.switchStatusFilterValue(filterParam)
    }

    fun switchDateSortValue(sortParam: DateSortParamValue) {
        libraryPresenter.switchDateSortParamValue(sortParam)
    }

    /**
     * Despite its name, this forwards to the presenter's name sort switch, not to a filter.
     */
    fun switchNameFilterValue(sortParam: NameSortParamValue) {
        libraryPresenter.switchNameSortParamValue(sortParam)
    }

    /**
     * Calls switchSearchParamValue, a different presenter method from the one setSearchParamValue
     * below calls.
     */
    fun switchSearchFilterValue(searchString: String) {
        libraryPresenter.switchSearchParamValue(searchString)
    }

    fun getModel(): LibraryModel {
        return libraryPresenter.getLibraryModel()
    }

    fun resetFiltersToDefault() {
        libraryPresenter.resetFiltersToDefault()
    }

    fun moveToLibraryList() {
        libraryPresenter.gotoLibraryList()
    }

    /**
     * Takes only the record id and returns nothing; linkLibraryUrlLiveData below is the URL stream
     * exposed here, and its values are nullable.
     */
    fun loadRecordUrl(recordId: Int) {
        libraryPresenter.loadRecordUrl(recordId)
    }

    fun linkLibraryUrlLiveData(): LiveData<LibraryUrl?> {
        return libraryPresenter.linkLibraryUrlLiveData()
    }

    /**
     * The listener type is nested in LibraryPresenterImpl, though the presenter field is typed as
     * LibraryPresenterUI.
     */
    fun setGlobalViewStateListenerForLibrary(onChangeGlobalLibraryScreen: LibraryPresenterImpl.OnChangeGlobalLibraryScreen) {
        libraryPresenter.setGlobalViewStateListener(onChangeGlobalLibraryScreen)
    }

    fun moveOnLibraryPlayer(record: LibraryRecord) {
        libraryPresenter.gotoLibraryPlayer(record)
    }

    fun initPagination() {
        libraryPresenter.initializePagingSystem()
    }

    fun formRecentlyReadyModel() {
        libraryPresenter.formRecentlyReadyModel()
    }

    fun linkTotalItemsCount(): LiveData<Int> = libraryPresenter.linkTotalItemsCount()

    fun sendRequestToRetryRecord(record: LibraryRecord) {
        libraryPresenter.sendRequestToRetryRecord(record)
    }

    /**
     * Sets the search value through the presenter's setter, separate from switchSearchFilterValue
     * above.
     */
    fun setSearchParamValue(searchString: String) {
        libraryPresenter.setSearchParamValue(searchString)
    }

    /**
     * Either lambda may be null. Both go to the presenter in one call: the first takes a
     * LibraryRecord and the second takes no arguments.
     */
    fun setBoundaryListeners(
        onBoundaryLambda: ((LibraryRecord) -> Unit)?,
        onBoundaryZeroLambda: (() -> Unit)?,
    ) {
        libraryPresenter.setBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    fun setGlobalState(state: LibraryModel.GlobalLibraryModelState) {
        libraryPresenter.setGlobalState(state)
    }
}
