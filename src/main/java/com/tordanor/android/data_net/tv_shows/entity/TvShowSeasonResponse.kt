/*
 * Gson model for one TV show season from the network, typed as a MediaEntityResponse and
 * identified by its id.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * Only name and id are non-nullable, but Gson skips Kotlin null checks and defaults, so a reply
 * missing them can still yield null.
 */
data class TvShowSeasonResponse(
    @SerializedName("displayNumber") val displayNumber: String? = null,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("directors") val directors: String? = null,
    @SerializedName("sortOrder") val sortOrder: Int? = null,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("id") val id: Int,
    @SerializedName("stars") val stars: String? = null
) : MediaEntityResponse {}
