/*
 * Holds one TV show's details; only name and id must be given, and the other fields default to
 * null, false or zero.
 */
package com.tordanor.android.data_db.db.vod.entity

/**
 * isFavorite is the only var, so the favourite flag alone can change after construction.
 */
data class TvShowDb(
        val landscapeImageUrl: String? = null,
        val isTrailerExists: Boolean? = null,
        val year: Int? = null,
        val portraitImageUrl: String? = null,
        val directors: String? = null,
        val name: String,
        val description: String? = null,
        val ageRatings: String? = null,
        val id: Int,
        val stars: String? = null,
        val isWithSeason: Boolean? = null,
        val backgroundImageUrl: String? = null,
        var isFavorite: Boolean = false,
        val changeFavoriteStateDate: Long = 0,
)
