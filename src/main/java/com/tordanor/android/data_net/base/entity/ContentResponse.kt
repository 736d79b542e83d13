/*
 * Gson model of one page of a paged list: the items and the page's position in the whole list.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName

data class ContentResponse<T>(
        @SerializedName("number") val number: Int? = null,
        @SerializedName("size") val size: Int? = null,
        @SerializedName("last") val last: Boolean? = null,
        @SerializedName("totalPages") val totalPages: Int? = null,
        @SerializedName("first") val first: Boolean? = null,
        @SerializedName("content") val content: List<T>? = null,
        @SerializedName("totalElements") val totalElements: Int? = null,
        @SerializedName("numberOfElements") val numberOfElements: Int? = null
)
