/*
 * Holds the library screen's browsing state (status filter, date or name sort, search text,
 * selection, deleted records) and turns it into a LibraryRequestModel. Each setter changes its own
 * fields, clears whatever conflicts with them, then calls buildRequestModel, so requestModel
 * always follows the latest change. Callers should read requestModel only after at least one such
 * setter has run.
 */
package com.tordanor.android.library_core

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue

class LibraryModel {

    var libraryModelState: GlobalLibraryModelState = GlobalLibraryModelState.LIST(ListModState.NORMAL)
        internal set

    var lastSelectedRecord: LibraryRecord? = null
        internal set

    private var lastSelectedPosition: Int = 0

    /**
     * Null until setTotalElements is first called, so "unknown" stays distinct from zero.
     */
    private var totalElements: Int? = null

    private var statusFilterParamValue: StatusFilterParamValue = StatusFilterParamValue.NONE
    private var addedSortParamValue: DateSortParamValue = DateSortParamValue.NONE
    var nameSortParamValue: NameSortParamValue = NameSortParamValue.NONE
        private set
    private val deletedItemListMustBeExcludeFromMainList = mutableListOf<LibraryRecord>()

    sealed class GlobalLibraryModelState {

        // listModState is a var, so normal and edit mode can switch on an existing LIST instance
        // without replacing libraryModelState.
        data class LIST(var listModState: ListModState) : GlobalLibraryModelState()
        object PLAYER : GlobalLibraryModelState()
    }

    sealed class ListModState {
        object NORMAL : ListModState()
        object EDIT : ListModState()
    }

    /**
     * Reading this before any setter has called buildRequestModel throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestModel: LibraryRequestModel
        private set

    val statusFilterParam: StatusFilterParamValue
        get() = statusFilterParamValue

    val dateSortParamValue: DateSortParamValue
        get() = addedSortParamValue

    private var searchStr: String? = null

    val searchString: String?
        get() = searchStr

    /**
     * Returns the backing mutable list itself as a read-only List, so later setDeletedList calls
     * show through to anyone holding it.
     */
    val deletedList: List<LibraryRecord>
        get() = deletedItemListMustBeExcludeFromMainList

    internal fun setTotalElements(count: Int) {
        totalElements = count
    }

    fun getTotalElemets(): Int? = totalElements

    /**
     * Keeps the current sorts and search text; buildRequestModel passes the search into the status
     * filter.
     */
    internal fun setStatusFilterValue(filterParam: StatusFilterParamValue) {
        statusFilterParamValue = filterParam
        lastSelectedRecord = null
        buildRequestModel()
    }

    /**
     * Date and name sort exclude each other: picking a date sort drops the name sort and any
     * search text.
     */
    internal fun setDateSortParamValue(sortParam: DateSortParamValue) {
        addedSortParamValue = sortParam
        nameSortParamValue = NameSortParamValue.NONE
        lastSelectedRecord = null
        searchStr = null
        buildRequestModel()
    }

    internal fun setNameSortParamValue(sortParam: NameSortParamValue) {
        nameSortParamValue = sortParam
        addedSortParamValue = DateSortParamValue.NONE
        lastSelectedRecord = null
        searchStr = null
        buildRequestModel()
    }

    /**
     * setDateSortParamValue and setStatusFilterValue each build a 25-item request; the final call
     * replaces both with a page-0, 36-item one.
     */
    internal fun setRecentlyRequestParamForDashboard() {
        setDateSortParamValue(DateSortParamValue.RECENTLY)
        setStatusFilterValue(StatusFilterParamValue.NONE)
        lastSelectedRecord = null
        searchStr = null
        // dashboard shows a larger first page
        buildRequestModel(0, 36)
    }

    /**
     * A search starts fresh: status filter and both sorts are cleared, so results depend only on
     * the text.
     */
    internal fun setSearchValue(searchString: String) {
        statusFilterParamValue = StatusFilterParamValue.NONE
        addedSortParamValue = DateSortParamValue.NONE
        nameSortParamValue = NameSortParamValue.NONE
        lastSelectedRecord = null
        this.searchStr = searchString

        buildRequestModel()
    }

    internal fun resetFilterParamToDefault() {
        statusFilterParamValue = StatusFilterParamValue.NONE
        addedSortParamValue = DateSortParamValue.NONE
        nameSortParamValue = NameSortParamValue.NONE
        lastSelectedRecord = null
        // buildRequestModel turns this empty string into null, so searchString reads null after a
        // reset.
        searchStr = ""

        buildRequestModel()
    }

    /**
     * Filter precedence: a status with a non-null itemStatus wins and carries the search text with
     * it. Otherwise a non-null search builds a text-only filter, and otherwise there is no filter.
     * The request's own searchString is left null.
     */
    private fun buildRequestModel(startPage: Int = 0, pageSize: Int = 25) {
        if (searchStr.isNullOrEmpty()) searchStr = null
        val libraryDataFilter: LibraryDataFilter? = if (statusFilterParamValue.itemStatus != null) {
            val createStatusesForLibraryFilterRequest =
                createStatusesForLibraryFilterRequest(statusFilterParamValue.itemStatus!!, searchStr)
            LibraryDataFilter(null, null, null, null, null, null, null, createStatusesForLibraryFilterRequest)
        } else if (searchStr != null) {
            LibraryDataFilter(null, null, null, null, null, null, searchStr)
        } else {
            null
        }

        val sortObj = createSortParamForLibraryFilterRequest(nameSortParamValue.sortParam, addedSortParamValue.sortParam)

        requestModel = LibraryRequestModel(startPage, pageSize, sortObj, libraryDataFilter)
    }

    /**
     * Search text is ignored, so a model with only a search set still counts as default.
     */
    fun isFilterParamsDefault(): Boolean {
        return (nameSortParamValue == NameSortParamValue.NONE &&
                addedSortParamValue == DateSortParamValue.NONE &&
                statusFilterParamValue == StatusFilterParamValue.NONE)
    }

    /**
     * Unlike the other setters, this keeps lastSelectedRecord and searchStr, so an existing search
     * is sent along with the READY status.
     */
    fun setUpRecentlyReadyModel() {
        statusFilterParamValue = StatusFilterParamValue.READY
        addedSortParamValue = DateSortParamValue.RECENTLY
        nameSortParamValue = NameSortParamValue.NONE
        buildRequestModel()
    }

    internal fun setDeletedList(list: List<LibraryRecord>) {
        deletedItemListMustBeExcludeFromMainList.clear()
        deletedItemListMustBeExcludeFromMainList.addAll(list)
    }

    internal fun updateDeletedList(list: List<LibraryRecord>) {

    }

    fun setLastPage(page: Int) {

    }

    fun setGlobalState(state: GlobalLibraryModelState) {
        libraryModelState = state
    }
}
