/*
 * Holds one page of library records from the server, mapped by Gson from the JSON keys named in
 * each SerializedName.
 */
package com.tordanor.android.data_net.library.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so keys absent from the response leave null values that callers must
 * handle.
 */
data class LibraryContentResponse(@SerializedName("number") val number: Int? = null,
                                  @SerializedName("size") val size: Int? = null,
                                  @SerializedName("last") val last: Boolean? = null,
                                  @SerializedName("totalPages") val totalPages: Int? = null,
                                  @SerializedName("first") val first: Boolean? = null,
                                  @SerializedName("content") val content: List<LibraryRecordResponse>? = null,
                                  @SerializedName("totalElements") val totalElements: Int? = null)
