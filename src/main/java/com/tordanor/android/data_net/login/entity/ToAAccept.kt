/*
 * Gson body carrying a single accepted flag, which defaults to false.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class ToAAccept(
    @SerializedName("accepted") var accepted: Boolean = false,
)
