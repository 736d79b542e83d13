/*
 * Converts paged library responses from the network into domain records, and converts domain
 * library queries back into request bodies. Response mapping runs from the page to each record,
 * then to its status and channel. Request mapping runs from the query to its sort entries and
 * filter, then to the time filters and per-status filters, each level handled by its own transform
 * overload. No state is shared; each function builds a new object field by field, and null
 * optional parts stay null.
 */
package com.tordanor.android.data_net.library.response

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.BaseSimpleChannel
import com.tordanor.android.data_net.library.request.LibraryFilterEntityRequest
import com.tordanor.android.data_net.library.request.LibraryRequestBody
import com.tordanor.android.data_net.library.request.LibraryRequestStatuses
import com.tordanor.android.data_net.library.request.LibrarySortFilterEntityRequest
import com.tordanor.android.data_net.library.request.LibraryStatusRequest
import com.tordanor.android.data_net.library.request.LibraryTimeFilterRequest
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibrarySortFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilter
import com.tordanor.android.library_core.filters.LibraryStatusDataFilterList
import com.tordanor.android.library_core.filters.LibraryTimeFilter

fun LibraryContentResponse.transform(): LibraryContent {
    // Page metadata is copied as is; a null content list stays null rather than becoming empty.
    return LibraryContent(
        number = this.number,
        size = this.size,
        last = this.last,
        totalPages = this.totalPages,
        first = this.first,
        content = this.content?.map { it.transform() },
        totalElements = this.totalElements,
    )
}

fun LibraryRecordResponse.transform(): LibraryRecord {
    // Every time field arrives in seconds and goes through formatSecondsToMillis; lastRetryTime is
    // converted only when present. A null name makes the !! throw, which aborts the mapping of the
    // whole page that holds the record.
    return LibraryRecord(
        stop = DateFormatUtils.formatSecondsToMillis(this.stop),
        lastRetryTime = this.lastRetryTime?.let { DateFormatUtils.formatSecondsToMillis(it) },
        name = this.name!!,
        start = DateFormatUtils.formatSecondsToMillis(this.start),
        addedTime = DateFormatUtils.formatSecondsToMillis(this.addedTime),
        channel = BaseSimpleChannel(this.channel.logoUrl, this.channel.id, this.channel.name),
        id = this.id,
        status = this.status.chooseStatus()
    )
}

private fun String.chooseStatus(): LibraryRecordStatus {
    // Matches the raw string exactly against enum constant names, so "READY" gives READY.
    // Lowercase "ready" or any unknown value falls back to PENDING instead of failing.
    return when (this) {
        LibraryRecordStatus.PENDING.name -> LibraryRecordStatus.PENDING
        LibraryRecordStatus.ERROR.name -> LibraryRecordStatus.ERROR
        LibraryRecordStatus.READY.name -> LibraryRecordStatus.READY
        LibraryRecordStatus.RETRY.name -> LibraryRecordStatus.RETRY
        LibraryRecordStatus.SCHEDULED.name -> LibraryRecordStatus.SCHEDULED
        else -> LibraryRecordStatus.PENDING
    }
}
//Domain to network

fun LibraryRequestModel.transform(): LibraryRequestBody {
    // Null entries inside the sort list map to null entries. A null sort list or null filter
    // becomes null in the body.
    return LibraryRequestBody(
        page = this.page,
        size = this.size,
        sortRequest = this.requestSort?.map { it?.transform() },
        filterRequest = this.requestFilterData?.transform()
    )
}

fun LibrarySortFilter.transform(): LibrarySortFilterEntityRequest {
    return LibrarySortFilterEntityRequest(
        property = this.property,
        direction = this.direction
    )
}

fun LibraryDataFilter.transform(): LibraryFilterEntityRequest {
    // Start and stop time filters and the status list are converted only when set.
    return LibraryFilterEntityRequest(
        channelIds = this.channelIds,
        startTimeFilter = this.startTimeFilter?.transform(),
        stopTimeFilter = this.stopTimeFilter?.transform(),
        searchStr = this.searchStr,
        statuses = this.libraryStatusDataFilterList?.transform()
    )
}

fun LibraryTimeFilter.transform(): LibraryTimeFilterRequest {
    return LibraryTimeFilterRequest(
        timeSec = this.timeSec,
        operator = this.operator
    )
}

fun LibraryStatusDataFilterList.transform(): LibraryRequestStatuses {
    // Each status slot is converted on its own, so the request carries filters only for the
    // statuses that were set.
    return LibraryRequestStatuses(
        error = this.error?.transform(),
        pending = this.pending?.transform(),
        ready = this.ready?.transform(),
        scheduled = this.scheduled?.transform(),
        retry = this.retry?.transform()
    )
}

fun LibraryStatusDataFilter.transform(): LibraryStatusRequest {
    // All four time filters reuse the LibraryTimeFilter conversion, which copies timeSec and
    // operator unchanged.
    return LibraryStatusRequest(
        channelIds = this.channelIds,
        streamType = this.streamType,
        stopTimeFilterRequest = this.stopTimeFilter?.transform(),
        searchStr = this.searchStr,
        startTimeFilterRequest = this.startTimeFilter?.transform(),
        addedTimeFilterRequest = this.addedTimeFilter?.transform(),
        lastRetryTimeFilterRequest = this.lastRetryTimeFilter?.transform()
    )
}
