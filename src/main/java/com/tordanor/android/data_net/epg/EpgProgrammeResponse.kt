/*
 * Holds one EPG programme read by Gson, with start and stop kept as raw strings and each field
 * left null when its key is missing.
 */
package com.tordanor.android.data_net.epg

import com.google.gson.annotations.SerializedName

data class EpgProgrammeResponse(
        @SerializedName("stop") val stop : String? = null,
        @SerializedName("start") val start : String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName("title") val title: String? = null
)
