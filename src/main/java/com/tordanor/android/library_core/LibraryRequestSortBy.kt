/*
 * Library sort fields; paramValue is the field name, e.g. ADDEDTIME sends "addedTime".
 */
package com.tordanor.android.library_core

enum class LibraryRequestSortBy(var paramValue: String) :
    FilterParam {
    ID("id"),
    NAME("name"),
    ADDEDTIME("addedTime");
}
