/*
 * Pairs a sort field with a sort order, both required strings.
 */
package com.tordanor.android.vod_core.tv_show.entity

data class TvShowSort(
    val sortBy: String,
    val sortOrder: String
)
