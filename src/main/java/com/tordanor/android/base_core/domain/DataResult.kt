/*
 * Wraps a value with a request status and builds success or error results. Both error factories
 * print the throwable's stack trace. They map SocketTimeoutException to SOCKET_TIME_OUT,
 * UnknownHostException to NETWORK_EXCEPTION and anything else, including no throwable, to UNKNOWN.
 */
package com.tordanor.android.base_core.domain

import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import java.net.SocketTimeoutException
import java.net.UnknownHostException

data class DataResult<out T>(
    val requestStatus: RequestStatus,
    val data: T? = null
) {
    companion object {

        /**
         * Wraps data, which may be null, with SUCCESS status.
         */
        fun <T> success(data: T?): DataResult<T> {
            return DataResult(
                requestStatus = RequestStatus.SUCCESS,
                data = data
            )
        }

        /**
         * Full error factory: an explicit internalErrorResult wins over any category taken from
         * the throwable, and the other optional fields pass straight into RequestStatus.ERROR.
         */
        fun <T> error(
            msg: String? = null,
            data: T? = null,
            throwable: Throwable? = null,
            receivedHTTPErrorCode: String? = null,
            receivedServerError: String? = null,
            internalErrorResult: InternalErrorResult? = null,
            spamBlockTime: Long? = null,
            announcementList: AnnouncementList? = null
        ): DataResult<T> {
            throwable?.printStackTrace()
            var errorResult = internalErrorResult
            // A category is inferred only when none was given; for example, internalErrorResult =
            // null with an UnknownHostException yields NETWORK_EXCEPTION.
            if (errorResult == null) {
                errorResult = InternalErrorResult.UNKNOWN
                if (throwable is SocketTimeoutException) {
                    errorResult = InternalErrorResult.SOCKET_TIME_OUT
                } else if (throwable is UnknownHostException) {
                    errorResult = InternalErrorResult.NETWORK_EXCEPTION
                }
            }

            return DataResult(
                requestStatus = RequestStatus.ERROR(
                    message = msg ?: "",
                    throwable = throwable,
                    receivedHTTPErrorCode = receivedHTTPErrorCode,
                    receivedServerErrorCode = receivedServerError,
                    internalError = errorResult,
                    spamBlockTime = spamBlockTime,
                    announcements = announcementList
                ),
                data = data
            )
        }

        /**
         * Shorter overload that always takes the category from the throwable and leaves the HTTP
         * code, server error, block time and announcement at ERROR's defaults.
         */
        fun <T> error(msg: String?, data: T?, throwable: Throwable?): DataResult<T> {
            throwable?.printStackTrace()
            var errorInternalResult = InternalErrorResult.UNKNOWN
            if (throwable is SocketTimeoutException) {
                errorInternalResult = InternalErrorResult.SOCKET_TIME_OUT
            } else if (throwable is UnknownHostException) {
                errorInternalResult = InternalErrorResult.NETWORK_EXCEPTION
            }

            return DataResult(
                requestStatus = RequestStatus.ERROR(
                    message = msg ?: "",
                    throwable = throwable,
                    internalError = errorInternalResult
                ),
                data = data
            )
        }

        /**
         * Overload with the names the network mappers use: errorCode is the HTTP code,
         * internalErrorCode the server's code and internalErrorMessage the internal error.
         */
        fun <T> error(
            errorMessage: String? = null,
            data: T? = null,
            spamBlockTime: Long? = null,
            errorCode: String? = null,
            internalErrorCode: String? = null,
            internalErrorMessage: InternalErrorResult? = null
        ): DataResult<T> = error(msg = errorMessage, data = data, receivedHTTPErrorCode = errorCode, receivedServerError = internalErrorCode,
                internalErrorResult = internalErrorMessage, spamBlockTime = spamBlockTime)

        /**
         * Error that still carries the login flow's result as its data, with the flow's code,
         * error type, block time and announcements.
         */
        fun <T> error(
            message: String?,
            loginModelDomainResultDTO: T,
            code: String?,
            errorType: InternalErrorResult?,
            spamBlockTime: Long?,
            announcement: AnnouncementList?
        ): DataResult<T> = DataResult(
            RequestStatus.ERROR(message ?: "", null, code, null, errorType ?: InternalErrorResult.UNKNOWN, spamBlockTime, announcement),
            loginModelDomainResultDTO
        )
    }
}
