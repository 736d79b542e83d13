/*
 * Holds one page of items plus paging metadata; every field is nullable and defaults to null, so
 * any subset can be supplied.
 */
package com.tordanor.android.base_core.domain

data class Content<T>(
        val number: Int? = null,
        val size: Int? = null,
        val last: Boolean? = null,
        val totalPages: Int? = null,
        val first: Boolean? = null,
        val content: List<T>? = null,
        val totalElements: Int? = null,
        val numberOfElements: Int? = null,
        val sort: Any? = null
)
