/*
 * Sort directions for library requests; paramValue equals the constant name.
 */
package com.tordanor.android.library_core

enum class LibraryRequestSortOrder(var paramValue: String) :
    FilterParam {
    ASC("ASC"),
    DESC("DESC");
}
