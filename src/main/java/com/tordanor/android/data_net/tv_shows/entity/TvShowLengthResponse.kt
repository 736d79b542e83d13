/*
 * Gson model for a duration split into hour, minute, second and nano fields, each left null when
 * absent.
 */
package com.tordanor.android.data_net.tv_shows.entity

import com.google.gson.annotations.SerializedName

data class TvShowLengthResponse(
    @SerializedName("hour") val hour: Int? = null,
    @SerializedName("nano") val nano: Int? = null,
    @SerializedName("minute") val minute: Int? = null,
    @SerializedName("second") val second: Int? = null
)
