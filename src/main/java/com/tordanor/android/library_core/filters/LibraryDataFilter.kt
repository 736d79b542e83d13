/*
 * Gathers optional criteria for querying library items, including a nested set of per-status
 * filters.
 */
package com.tordanor.android.library_core.filters

/**
 * Every field defaults to null, so a no-argument instance sets no criterion; not being a data
 * class, it compares by reference.
 */
class LibraryDataFilter(
        val channelIds: List<Int>? = null,
        val startTimeFilter: LibraryTimeFilter? = null,
        val stopTimeFilter: LibraryTimeFilter? = null,
        val addedTimeFilter: LibraryTimeFilter? = null,
        val lastRetryTimeFilter: LibraryTimeFilter? = null,
        val streamType: String? = null,
        val searchStr: String? = null,
        val libraryStatusDataFilterList: LibraryStatusDataFilterList? = null
)
