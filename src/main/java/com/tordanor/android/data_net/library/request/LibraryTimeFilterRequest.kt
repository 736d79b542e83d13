/*
 * Holds one time condition: an optional seconds value and an optional operator string, mapped by
 * Gson.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

data class LibraryTimeFilterRequest(@SerializedName("timeSec") val timeSec: Long? = null,
                                    @SerializedName("operator") val operator: String? = null)
