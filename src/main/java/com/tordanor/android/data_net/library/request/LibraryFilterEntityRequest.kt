/*
 * Describes the filter part of a library listing request: channel ids, four time windows, a stream
 * type, a search string and per-status options. Gson writes each one under its annotated key.
 * Every field defaults to null, so a caller sets only the criteria it needs. LibraryRequestBody
 * sends it under its "filter" key.
 */
package com.tordanor.android.data_net.library.request

import com.google.gson.annotations.SerializedName

class LibraryFilterEntityRequest (
        @SerializedName("channelIds") private val channelIds: List<Int>? = null,
        @SerializedName("startTimeFilter") private val startTimeFilter: LibraryTimeFilterRequest? = null,
        @SerializedName("stopTimeFilter") private val stopTimeFilter: LibraryTimeFilterRequest? = null,
        @SerializedName("addedTimeFilter") private val addedTimeFilter: LibraryTimeFilterRequest? = null,
        @SerializedName("lastRetryTimeFilter") private val lastRetryTimeFilter: LibraryTimeFilterRequest? = null,
        @SerializedName("streamType") private val streamType: String? = null,
        @SerializedName("searchStr") private val searchStr: String? = null,
        @SerializedName("statuses") private val statuses: LibraryRequestStatuses? = null
) {
        /**
         * The properties are private, so Kotlin generates no accessors for them. These explicit
         * getters give read access without clashing with a generated JVM getter name.
         */
        fun getChannelIds(): List<Int>? {
                return channelIds
        }

        fun getStartTimeFilter(): LibraryTimeFilterRequest? {
                return startTimeFilter
        }

        fun getStopTimeFilter(): LibraryTimeFilterRequest?{
                return stopTimeFilter
        }

        fun getAddedTimeFilter(): LibraryTimeFilterRequest?{
                return addedTimeFilter
        }

        fun getLastRetryTimeFilter(): LibraryTimeFilterRequest?{
                return lastRetryTimeFilter
        }

        fun getStreamType(): String?{
                return streamType
        }

        fun getSearchStr(): String?{
                return searchStr
        }

        /**
         * LibraryRequestStatuses keys its per-status options by upper-case status name.
         */
        fun getStatuses(): LibraryRequestStatuses?{
                return statuses
        }
}
