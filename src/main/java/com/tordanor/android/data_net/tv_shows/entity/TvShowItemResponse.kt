/*
 * Gson model of one TV-show entry in a listing, typed as a MediaEntityResponse alongside the
 * episode model.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * The name and id fields are the only ones that are non-null and have no default. Both flags,
 * isTrailerExists and isWithSeason, are nullable Booleans, so a missing key is kept apart from
 * false.
 */
data class TvShowItemResponse(
        @SerializedName("landscapeImageUrl") val landscapeImageUrl: String? = null,
        @SerializedName("isTrailerExists") val isTrailerExists: Boolean? = null,
        @SerializedName("year") val year: Int? = null,
        @SerializedName("portraitImageUrl") val portraitImageUrl: String? = null,
        @SerializedName("directors") val directors: String? = null,
        @SerializedName("name") val name: String,
        @SerializedName("description") val description: String? = null,
        @SerializedName("ageRatings") val ageRatings: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("stars") val stars: String? = null,
        @SerializedName("isWithSeason") val isWithSeason: Boolean? = null,
        @SerializedName("backgroundImageUrl") val backgroundImageUrl: String? = null
) : MediaEntityResponse
