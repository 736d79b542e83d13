/*
 * The server's response envelope: the payload, and on failure an error code and message; status is
 * "OK" on success.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName

data class PayloadContainerResponse<T>(
        @SerializedName("payload") val payload: T? = null,
        @SerializedName("errorCode") val errorCode: String? = null,
        @SerializedName("message") val message: String? = null,
        @SerializedName("status") val status: String? = null
)
