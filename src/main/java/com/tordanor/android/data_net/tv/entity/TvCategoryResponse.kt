/*
 * Gson model of one TV category; sortOrder and name default to null.
 */
package com.tordanor.android.data_net.tv.entity

import com.google.gson.annotations.SerializedName

data class TvCategoryResponse(
        @SerializedName("sortOrder") val sortOrder: Int? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("id") val id: Int
)
