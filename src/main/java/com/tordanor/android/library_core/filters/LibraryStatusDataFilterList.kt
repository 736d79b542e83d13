/*
 * Groups one optional filter per item status.
 */
package com.tordanor.android.library_core.filters

/**
 * A null entry leaves that status without its own filter.
 */
data class LibraryStatusDataFilterList(
        val error: LibraryStatusDataFilter? = null,
        val pending: LibraryStatusDataFilter? = null,
        val ready: LibraryStatusDataFilter? = null,
        val scheduled: LibraryStatusDataFilter? = null,
        val retry: LibraryStatusDataFilter? = null
)
