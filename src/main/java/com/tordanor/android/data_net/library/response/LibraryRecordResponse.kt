package com.tordanor.android.data_net.library.response

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.SimpleChannelResponse

/**
 * Immutable model class for a Record.
 *
 * @param id id of the Record
 * @param start exact start time point of the Epg
 * @param stop exact stop time point of the Epg
 * @param name epg name
 * @param channel channel of the Record
 * @param status status of the Record
 */
data class LibraryRecordResponse(
    @SerializedName("stop") val stop: Int,
    @SerializedName("lastRetryTime") val lastRetryTime: Int? = null,
    @SerializedName("name") val name: String? = null,

    @SerializedName("start") val start: Int,
    @SerializedName("addedTime") val addedTime: Int,
    @SerializedName("channel") val channel: SimpleChannelResponse,
    @SerializedName("id") val id: Int,
    @SerializedName("status") val status: String
    )
