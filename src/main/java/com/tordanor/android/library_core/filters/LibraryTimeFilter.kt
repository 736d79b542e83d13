/*
 * Pairs an optional time in seconds with an optional operator string.
 */
package com.tordanor.android.library_core.filters

data class LibraryTimeFilter(
        val timeSec: Long? = null,
        val operator: String? = null
)
