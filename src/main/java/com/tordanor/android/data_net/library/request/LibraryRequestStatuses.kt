/*
 * Groups one optional LibraryStatusRequest for each library status. Gson writes them under the
 * upper-case names ERROR, PENDING, READY, SCHEDULED and RETRY, and the filter sends the group
 * under its statuses key.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

data class LibraryRequestStatuses (
        @SerializedName("ERROR") val error: LibraryStatusRequest? = null,
        @SerializedName("PENDING") val pending: LibraryStatusRequest? = null,
        @SerializedName("READY") val ready: LibraryStatusRequest? = null,
        @SerializedName("SCHEDULED") val scheduled: LibraryStatusRequest? = null,
        @SerializedName("RETRY") val retry: LibraryStatusRequest? = null
)
