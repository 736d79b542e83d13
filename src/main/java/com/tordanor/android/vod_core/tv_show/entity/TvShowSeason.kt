/*
 * Holds one TV show season's data; name and id must be given, and every other field may be null.
 */
package com.tordanor.android.vod_core.tv_show.entity

class TvShowSeason(
    //serial
    val displayNumber: String? = null,
    val year: Int? = null,
    //season serial
    val directors: String? = null,
    val sortOrder: Int? = null,
    val name: String,
    val description: String? = null,
    val id: Int,
    val stars: String? = null
)
