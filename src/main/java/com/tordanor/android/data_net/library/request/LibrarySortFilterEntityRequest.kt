/*
 * One sort rule: a property name and a direction as plain strings. LibraryRequestBody sends a list
 * of them under "sort".
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

data class LibrarySortFilterEntityRequest(
        @SerializedName("property") val property: String? = null,
        @SerializedName("direction") val direction: String? = null
)
