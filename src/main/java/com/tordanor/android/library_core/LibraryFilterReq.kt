/*
 * Builds the status filters and sort order for a library request.
 * createStatusesForLibraryFilterRequest maps one requested status to a fixed set of
 * LibraryStatusDataFilter slots. Each slot is limited to the TV stream type and the same search
 * text, with time bounds in seconds taken from the current clock.
 * createSortParamForLibraryFilterRequest turns optional name and date orders into a list of sort
 * entries. The two functions share no state.
 */
package com.tordanor.android.library_core

import com.tordanor.android.library_core.filters.LibrarySortFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilterList
import com.tordanor.android.library_core.filters.LibraryTimeFilter

import java.util.concurrent.TimeUnit

/**
 * Only the slots belonging to the requested status are filled; the others stay null. The clock is
 * read at call time, so calls made seconds apart produce different cutoffs.
 */
fun createStatusesForLibraryFilterRequest(status: LibraryRequestRecordStatus, search: String?): LibraryStatusDataFilterList {
    var filterWithReady: LibraryStatusDataFilter? = null
    var filterWithPending: LibraryStatusDataFilter? = null
    var filterWithError: LibraryStatusDataFilter? = null
    var filterWithScheduled: LibraryStatusDataFilter? = null
    var filterWithPendingPart: LibraryStatusDataFilter? = null
    when (status) {
        LibraryRequestRecordStatus.READY -> {
            filterWithReady = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    searchStr = search)
        }
        LibraryRequestRecordStatus.SCHEDULED -> {
            // Scheduled means starting at or after now. For example, with now = 10,000 s, records
            // with startTime >= 10,000 are kept.
            val timePlayingStartedFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), LibraryRequestOperator.GTE.paramValue)
            filterWithScheduled = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    startTimeFilter = timePlayingStartedFilter,
                    searchStr = search)
        }
        LibraryRequestRecordStatus.PENDING -> {
            filterWithPending = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    searchStr = search)

            // PENDING fills three slots: the pending filter itself, a scheduled slot for start
            // times already before now, and the time-bounded pending-part slot below.
            val timePlayingStartedSchedFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), LibraryRequestOperator.LT.paramValue)
            filterWithScheduled = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    startTimeFilter = timePlayingStartedSchedFilter,
                    searchStr = search)

            // Pending records are only those started within the last 4 hours
            val timePlayingStartedSchedLessFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.HOURS.toSeconds(4), LibraryRequestOperator.GTE.paramValue)
            // With now = 20,000 s, the cutoff is 20,000 − 14,400 = 5,600, so endTime must be >=
            // 5,600.
            filterWithPendingPart = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    searchStr = search,
                    stopTimeFilter = timePlayingStartedSchedLessFilter
            )
        }
        LibraryRequestRecordStatus.ERROR -> {
            filterWithError = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    searchStr = search
            )

            // Records started more than 4 hours ago are treated as failed
            val timePlayingStartedSchedLessFilter = LibraryTimeFilter(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.HOURS.toSeconds(4), LibraryRequestOperator.LT.paramValue)
            // This uses the same four-hour cutoff as PENDING but with LT, so both statuses split
            // on the same instant.
            filterWithPendingPart = LibraryStatusDataFilter(
                    streamType = LibraryStreamType.TV.paramValue,
                    searchStr = search,
                    stopTimeFilter = timePlayingStartedSchedLessFilter
            )
        }
        else -> {}
    }
    // The status each filter applies to is given by its position in the list
    return LibraryStatusDataFilterList(filterWithError, filterWithPending, filterWithReady, filterWithScheduled, filterWithPendingPart)
}

/**
 * The name sort is added before the date sort, so it comes first when both are given. With
 * neither, the list falls back to a single ascending sort by ID, so it is never empty.
 */
fun createSortParamForLibraryFilterRequest(nameSort: LibraryRequestSortOrder?, dateSort: LibraryRequestSortOrder?): List<LibrarySortFilter> {
    val list = mutableListOf<LibrarySortFilter>()
    if (nameSort != null) list.add(LibrarySortFilter(LibraryRequestSortBy.NAME.paramValue, nameSort.paramValue))
    if (dateSort != null) list.add(LibrarySortFilter(LibraryRequestSortBy.ADDEDTIME.paramValue, dateSort.paramValue))
    if (nameSort == null && dateSort == null) list.add(LibrarySortFilter(LibraryRequestSortBy.ID.paramValue, LibraryRequestSortOrder.ASC.paramValue))
    return list
}
