/*
 * Gson model of one catch-up programme with times in seconds; transformToProgrammeMap requires
 * both startSec and endSec and converts them to milliseconds.
 */
package com.tordanor.android.data_net.catchups

import com.google.gson.annotations.SerializedName

data class CatchupProgrammePayloadResponse(
        @SerializedName("endSec") val endSec: Int? = null,
        @SerializedName("startSec") val startSec: Int? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("id") val id: Int
)
