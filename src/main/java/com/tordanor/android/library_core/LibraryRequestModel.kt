/*
 * Paging, sort and filter for one library list request; LibraryModel fills page, size, sort and
 * filter but never searchString.
 */
package com.tordanor.android.library_core

import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibrarySortFilter

data class LibraryRequestModel(
    var page: Int? = null,
    var size: Int? = null,
    val requestSort: List<LibrarySortFilter>? = null,
    val requestFilterData: LibraryDataFilter? = null,
    var searchString: String? = null
)
