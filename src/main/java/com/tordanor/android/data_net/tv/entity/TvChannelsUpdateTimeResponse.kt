/*
 * Gson model pairing an optional id with an optional updated string.
 */
package com.tordanor.android.data_net.tv.entity

import com.google.gson.annotations.SerializedName

data class TvChannelsUpdateTimeResponse(
        @SerializedName("id") val id: Int? = null,
        @SerializedName("updated") val updated: String? = null
)
