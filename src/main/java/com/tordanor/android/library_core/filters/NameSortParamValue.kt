/*
 * The library's name sort choices, each with its sort order (none for NONE) and label.
 */
package com.tordanor.android.library_core.filters

import com.tordanor.android.library_core.LibraryRequestSortOrder

enum class NameSortParamValue(val sortParam: LibraryRequestSortOrder?, val paramHeader: String) : EnumToString {
    NONE(null, "None"),
    ASCENDING(LibraryRequestSortOrder.ASC, "A-Z"),
    DESCENDING(LibraryRequestSortOrder.DESC, "Z-A");

    override fun getHeader(): String = paramHeader
}
