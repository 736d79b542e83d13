/*
 * Describes one movie item as Gson reads it from the server's JSON, with each property bound to
 * the key named in its SerializedName; transformToMovies turns these items into Movie objects.
 */
package com.tordanor.android.data_net.vods.item.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * Only name and id are non-null and have no default, so every other key may be absent from the
 * JSON. Both resolution and resolution2 are kept, and the mapper prefers resolution2. The two
 * image URLs are var, so they can be reassigned after parsing.
 */
data class VodContentItemResponse(
    @SerializedName("orderType") val orderType: String? = null,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("directors") val directors: String? = null,
    @SerializedName("length") val length: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("stars") val stars: String? = null,
    @SerializedName("resolution") val resolution: String? = null,
    @SerializedName("resolution2") val resolution2: String? = null,
    @SerializedName("watched") val watched: Boolean? = null,
    @SerializedName("price") val price: Double? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("name") val name: String,
    @SerializedName("id") val id: Int,
    @SerializedName("ageRatings") val ageRatings: String? = null,
    @SerializedName("updated") val updated: String? = null,
    @SerializedName("trailerPresent") val trailerPresent: Boolean? = null,
    @SerializedName("imageBackgroundUrl") var imageBackgroundUrl: String? = null,
    @SerializedName("imageHorizontalUrl") var imageHorizontalUrl: String? = null
) : MediaEntityResponse
