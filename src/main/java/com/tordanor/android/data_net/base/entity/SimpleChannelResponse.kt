/*
 * Gson model of a channel summary in JSON; only id is required, while name and logo URL may be
 * absent.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName

data class SimpleChannelResponse(
        @SerializedName("name") val name: String? = null,
        @SerializedName("id") val id: Int,
        @SerializedName("logoUrl") val logoUrl: String? = null
)
