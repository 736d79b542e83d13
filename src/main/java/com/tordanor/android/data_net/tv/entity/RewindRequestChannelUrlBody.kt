/*
 * Gson body of a rewind request: how many seconds back from now the stream should start.
 */
package com.tordanor.android.data_net.tv.entity

import com.google.gson.annotations.SerializedName

data class RewindRequestChannelUrlBody(@SerializedName("seconds") val seconds: Long)
