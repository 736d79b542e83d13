/*
 * The library's status filter choices, each with the request status it asks for (none for NONE)
 * and the label shown for it.
 */
package com.tordanor.android.library_core.filters

import com.tordanor.android.library_core.LibraryRequestRecordStatus

enum class StatusFilterParamValue(val itemStatus: LibraryRequestRecordStatus?, val paramHeader: String) : EnumToString {
    NONE(null, "All"),
    READY(LibraryRequestRecordStatus.READY, "Ready"),
    PENDING(LibraryRequestRecordStatus.PENDING, "Pending"),
    SCHEDULE(LibraryRequestRecordStatus.SCHEDULED, "Scheduled"),
    ERROR(LibraryRequestRecordStatus.ERROR, "Error");

    override fun getHeader(): String = paramHeader
}
