/*
 * A filter value that can be shown as a row of the library's filter lists.
 */
package com.tordanor.android.library_core.filters

interface EnumToString {
    fun getHeader(): String
}
