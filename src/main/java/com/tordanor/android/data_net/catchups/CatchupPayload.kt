/*
 * Gson model of one catch-up entry, which transform() in the catchups mapper turns into a domain
 * Catchup.
 */
package com.tordanor.android.data_net.catchups

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.SimpleChannelResponse

/**
 * transform() needs channel to be non-null and compares scheduleType by exact enum name, treating
 * any other value as hourly.
 */
data class CatchupPayload(
        @SerializedName("scheduleType") val scheduleType: String,
        @SerializedName("sortOrder") val sortOrder: Int? = null,
        @SerializedName("channel") val simpleChannel: SimpleChannelResponse? = null,
        @SerializedName("days") val days: Int? = null,
        @SerializedName("id") val id: Int
)
