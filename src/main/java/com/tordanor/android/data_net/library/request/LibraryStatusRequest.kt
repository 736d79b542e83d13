/*
 * Describes a Gson-mapped request body that filters library records by channel ids, stream type,
 * search text and four time conditions.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so callers set only the filters they need; JSON keys come from
 * SerializedName, so stopTimeFilterRequest is written as stopTimeFilter.
 */
data class LibraryStatusRequest(@SerializedName("channelIds") val channelIds: List<Int>? = null,
                                @SerializedName("streamType") val streamType: String? = null,
                                @SerializedName("stopTimeFilter") val stopTimeFilterRequest: LibraryTimeFilterRequest? = null,
                                @SerializedName("searchStr") val searchStr: String? = null,
                                @SerializedName("startTimeFilter") val startTimeFilterRequest: LibraryTimeFilterRequest? = null,
                                @SerializedName("addedTimeFilter") val addedTimeFilterRequest: LibraryTimeFilterRequest? = null,
                                @SerializedName("lastRetryTimeFilter") val lastRetryTimeFilterRequest: LibraryTimeFilterRequest? = null)
