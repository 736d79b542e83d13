/*
 * Holds query criteria for a single status entry of LibraryStatusDataFilterList.
 */
package com.tordanor.android.library_core.filters

/**
 * Same fields as LibraryDataFilter without the status list, so a status filter cannot nest
 * further.
 */
data class LibraryStatusDataFilter(
        val channelIds: List<Int>? = null,
        val streamType: String? = null,
        val stopTimeFilter: LibraryTimeFilter? = null,
        val searchStr: String? = null,
        val startTimeFilter: LibraryTimeFilter? = null,
        val addedTimeFilter: LibraryTimeFilter? = null,
        val lastRetryTimeFilter: LibraryTimeFilter? = null
)
