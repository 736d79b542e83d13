/*
 * Gson model of one TV-show episode as the server returns it, typed as a MediaEntityResponse so
 * shared media code can handle it.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * Each property maps to the JSON key in its SerializedName. Only id is required and non-null.
 * Every other field is nullable and defaults to null for Kotlin callers. The length value stays a
 * raw string, and watched is a nullable Boolean, so a missing value is kept apart from false.
 */
data class TvShowEpisodeResponse(
        @SerializedName("displayNumber") val displayNumber: String? = null,
        @SerializedName("watched") val watched: Boolean? = null,
        @SerializedName("releaseTime") val releaseTime: Int? = null,
        @SerializedName("directors") val directors: String? = null,
        @SerializedName("sortOrder") val sortOrder: Int? = null,
        @SerializedName("length") val length: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("stars") val stars: String? = null,
        @SerializedName("resolution") val resolution: String? = null,
        @SerializedName("landscapeImageUrl") val landscapeImageUrl: String? = null,
        @SerializedName("portraitImageUrl") val portraitImageUrl: String? = null,
        @SerializedName("backgroundImageUrl") val backgroundImageUrl: String? = null
) : MediaEntityResponse
