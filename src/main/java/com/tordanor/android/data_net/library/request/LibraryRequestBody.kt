/*
 * Builds a paged library request. Page and size are var, so they can change after construction,
 * while the sort rules and filter stay fixed.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

data class LibraryRequestBody(
        @SerializedName("page") var page: Int? = null,
        @SerializedName("size") var size: Int? = null,
        @SerializedName("sort") private val sortRequest: List<LibrarySortFilterEntityRequest?>? = null,
        @SerializedName("filter")  private val filterRequest:LibraryFilterEntityRequest? = null
)
