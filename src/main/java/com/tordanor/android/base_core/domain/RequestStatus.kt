/*
 * Outcome of a request: either the SUCCESS singleton or an ERROR value with its details.
 */
package com.tordanor.android.base_core.domain

import com.tordanor.android.base_core.domain.announcement.AnnouncementList

sealed class RequestStatus {

    /**
     * Only message and throwable must be given. The other fields default to null, and
     * internalError defaults to UNKNOWN.
     */
    data class ERROR(
        val message: String,
        val throwable: Throwable?,
        val receivedHTTPErrorCode: String? = null,
        val receivedServerErrorCode: String? = null,
        val internalError: InternalErrorResult = InternalErrorResult.UNKNOWN,
        val spamBlockTime: Long? = null,
        val announcements: AnnouncementList? = null
    ) : RequestStatus()

    object SUCCESS : RequestStatus()
}
