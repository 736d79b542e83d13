/*
 * The sort-by and sort-order values sent with TV show list requests.
 */
package com.tordanor.android.base_core.domain

enum class BaseSortByValues(val value: String) {
    UPDATEDTIME("updatedTime"),
    ADDEDTIME("addedTime"),
    SORT_ORDER("sortOrder")
}

enum class BaseSortOrderValues(val value: String) {
    ASC("asc"),
    DESC("desc")
}
