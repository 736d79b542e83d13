/*
 * Names an optional sort property and direction as strings.
 */
package com.tordanor.android.library_core.filters

data class LibrarySortFilter(
        val property: String? = null,
        val direction: String? = null)
