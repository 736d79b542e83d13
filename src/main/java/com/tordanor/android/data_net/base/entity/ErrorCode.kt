/*
 * The error codes the server and the HTTP layer report, each with the internal error the app
 * handles it as. Codes "488" and "489" are the ones ApiProvider makes for a failed or timed-out
 * call. The server codes follow the app's own names for them: the EC and WG strings of
 * ErrorMessageUtils (error_text_ec10 for BAD_CREDENTIALS, error_WG0022 and "WG0022" for a taken
 * e-mail, "WG0400" for a malformed body) and Mapper's EC10; NO_SESSION (EC08) and SPAM_BLOCK (EC09)
 * have no such name and take numbers no other code uses.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.Gson
import com.tordanor.android.base_core.domain.InternalErrorResult
import okhttp3.ResponseBody

enum class ErrorCode(val code: String, val internalError: InternalErrorResult) {
    HTTP401("401", InternalErrorResult.NO_SESSION),
    HTTP488("488", InternalErrorResult.NETWORK_EXCEPTION),
    HTTP489("489", InternalErrorResult.SOCKET_TIME_OUT),
    HTTP500("500", InternalErrorResult.INTERNAL_SERVER_ERROR),
    HTTP503("503", InternalErrorResult.UPDATING_SERVER),
    EC01("EC01", InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED),
    EC02("EC02", InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING),
    EC03("EC03", InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER),
    EC04("EC04", InternalErrorResult.PACKAGE_NOT_ALLOWED),
    EC05("EC05", InternalErrorResult.INVALID_REQUEST_CODE),
    EC06("EC06", InternalErrorResult.ALREADY_HAVE_MAX_DEVICES),
    EC07("EC07", InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED),
    EC08("EC08", InternalErrorResult.NO_SESSION),
    EC09("EC09", InternalErrorResult.SPAM_BLOCK),
    EC10("EC10", InternalErrorResult.BAD_CREDENTIALS),
    EC11("EC11", InternalErrorResult.DEVICE_IS_DISABLED),
    EC12("EC12", InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER),
    EC13("EC13", InternalErrorResult.REDIRECT),
    EC14("EC14", InternalErrorResult.DEVICE_REDIRECT_FAILED),
    EC15("EC15", InternalErrorResult.LOGIN_SECURITY_CODE),
    EC16("EC16", InternalErrorResult.TOA_ERROR),
    EC20("EC20", InternalErrorResult.HARD_LOGOUT),
    EC21("EC21", InternalErrorResult.PLATFORM_NOT_ALLOWED),
    EC50("EC50", InternalErrorResult.NO_ALLOWED_IP_ADDRESS),
    EC300("EC300", InternalErrorResult.API_IS_BLOCKED),
    WG0400("WG0400", InternalErrorResult.REQUEST_BODY_MALFORMED),
    WG0500("WG0500", InternalErrorResult.INTERNAL_SERVER_ERROR),
    WG0021("WG0021", InternalErrorResult.INVALID_REFERER),
    WG0022("WG0022", InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE),
    WG0023("WG0023", InternalErrorResult.SUBSCRIPTION_IS_NOT_ACTIVE),
    WG0024("WG0024", InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID),
    WG0025("WG0025", InternalErrorResult.SUBSCRIBER_FIRST_NAME_IS_NOT_VALID),
    WG0026("WG0026", InternalErrorResult.SUBSCRIBER_LAST_NAME_IS_NOT_VALID),
    WG0027("WG0027", InternalErrorResult.SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID),
    WG0028("WG0028", InternalErrorResult.SUBSCRIBER_ADDRESS_IS_NOT_VALID),
    WG0029("WG0029", InternalErrorResult.SUBSCRIBER_CITY_IS_NOT_VALID),
    WG0030("WG0030", InternalErrorResult.SUBSCRIBER_ZIP_CODE_IS_NOT_VALID),
    WG0031("WG0031", InternalErrorResult.SUBSCRIBER_COUNTRY_IS_NOT_VALID),
    WG0032("WG0032", InternalErrorResult.SUBSCRIBER_TIME_ZONE_IS_NOT_VALID),
    WG0033("WG0033", InternalErrorResult.SUBSCRIBER_STATE_IS_NOT_VALID),
    WG0035("WG0035", InternalErrorResult.UNSUPPORTED_PLATFORM),
    WG0036("WG0036", InternalErrorResult.UNKNOWN_PROVIDER_HOSTNAME)
}

/**
 * Maps a server error code or an HTTP status code to the internal error: a known code gives its
 * entry's error, any other HTTP status a common HTTP error, and anything else UNKNOWN.
 */
object InternalErrorConvert {
    fun convert(code: String?): InternalErrorResult =
            ErrorCode.values().firstOrNull { it.code == code }?.internalError
                    ?: if (code?.toIntOrNull() != null) InternalErrorResult.COMMON_HTTP_ERROR else InternalErrorResult.UNKNOWN
}

/**
 * Reads an error body as the response envelope, or gives null when it is not one.
 */
fun <T> ResponseBody.parseError(): PayloadContainerResponse<T>? = try {
    @Suppress("UNCHECKED_CAST")
    Gson().fromJson(string(), PayloadContainerResponse::class.java) as PayloadContainerResponse<T>?
} catch (e: Exception) {
    null
}
