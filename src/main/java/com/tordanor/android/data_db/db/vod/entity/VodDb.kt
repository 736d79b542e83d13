/*
 * Immutable record of one item's catalogue details plus its playback position, watched and
 * favourite state, where only id and name must be supplied.
 */
package com.tordanor.android.data_db.db.vod.entity

/**
 * Equality, hashCode and copy cover every constructor field, so a changed value needs copy;
 * omitted fields default to null, flags to false, and changeFavoriteStateDate to 0.
 */
data class VodDb(
    val id: Int,
    val name: String,
    val orderType: String? = null,
    val year: Int? = null,
    val directors: String? = null,
    val length: String? = null,
    val description: String? = null,
    val stars: String? = null,
    val resolution: String? = null,
    val watched: Boolean = false,
    val price: Double? = null,
    val imageUrl: String? = null,
    val ageRatings: String? = null,
    val trailerPresent: Boolean = false,
    val latestPosition: Long? = null,
    val videoDuration: Long? = null,
    val update: Long? = null,
    val watched_date: Long? = null,
    val isFavorite: Boolean = false,
    val imageBackgroundUrl: String? = null,
    val imageHorisontalUrl: String? = null,
    val changeFavoriteStateDate: Long = 0
)
