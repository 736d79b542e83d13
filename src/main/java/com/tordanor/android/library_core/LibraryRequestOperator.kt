/*
 * Comparison operators for library request filters; paramValue is the text sent.
 */
package com.tordanor.android.library_core

enum class LibraryRequestOperator(var paramValue: String) :
    FilterParam {
    GTE("GTE"),
    GT("GT"),
    LTE("LTE"),
    LT("LT");
}
