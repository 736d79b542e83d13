/*
 * The library's added-date sort choices, each with its sort order (none for NONE) and label.
 */
package com.tordanor.android.library_core.filters

import com.tordanor.android.library_core.LibraryRequestSortOrder

enum class DateSortParamValue(val sortParam: LibraryRequestSortOrder?, val paramHeader: String) : EnumToString {
    NONE(null, "None"),
    RECENTLY(LibraryRequestSortOrder.DESC, "Recently"),
    OLDEST(LibraryRequestSortOrder.ASC, "Oldest");

    override fun getHeader(): String = paramHeader
}
