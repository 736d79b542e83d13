/*
 * Gson model of one TV channel entry. Every field except id is nullable. categoryIds drives the
 * category rows built in transformToChannelAndCategorIdsDTO, and a null locked becomes true in
 * transform.
 */
package com.tordanor.android.data_net.tv.entity

import com.google.gson.annotations.SerializedName

data class TvChannelsResponse(
        @SerializedName("orderType") val orderType: String? = null,
        @SerializedName("categoryIds") val categoryIds: List<Int>? = null,
        @SerializedName("epgId") val epgId: String? = null,
        @SerializedName("channelNumber") val channelNumber: Int? = null,
        @SerializedName("liveRewind") val liveRewind: Boolean? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("locked") val locked: Boolean? = null,
        @SerializedName("resolution") val resolution: String? = null,
        @SerializedName("logoUrl") val logoUrl: String? = null
)
