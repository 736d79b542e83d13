/*
 * Holds a TV show's catalog details. Only name and id are required, and the other fields default
 * to null.
 */
package com.tordanor.android.vod_core.tv_show.entity

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.vod_core.Vod

data class TvShow(
    val landscapeImageUrl: String? = null,
    val isTrailerExists: Boolean? = null,
    val year: Int? = null,
    val portraitImageUrl: String? = null,
    val directors: String? = null,
    override val name: String,
    val description: String? = null,
    val ageRatings: String? = null,
    override val id: Int,
    val stars: String? = null,
    val isWithSeason: Boolean? = null,
    val backgroundImageUrl: String? = null,
    var isFavorite: Boolean = false
) : Vod, BaseNameEntity
