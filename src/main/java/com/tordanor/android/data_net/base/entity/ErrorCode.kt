/*
 * The error codes the server and the HTTP layer report, each with the internal error the app
 * handles it as. Codes "488" and "489" are the ones ApiProvider makes for a failed or timed-out
 * call.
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
    EC1("EC1", InternalErrorResult.BAD_CREDENTIALS),
    EC2("EC2", InternalErrorResult.SPAM_BLOCK),
    EC3("EC3", InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER),
    EC4("EC4", InternalErrorResult.PLATFORM_NOT_ALLOWED),
    EC5("EC5", InternalErrorResult.TOA_ERROR),
    EC6("EC6", InternalErrorResult.REDIRECT),
    EC7("EC7", InternalErrorResult.LOGIN_SECURITY_CODE),
    EC8("EC8", InternalErrorResult.NO_SESSION),
    EC9("EC9", InternalErrorResult.HARD_LOGOUT),
    EC10("EC10", InternalErrorResult.UNKNOWN_PROVIDER_HOSTNAME),
    EC11("EC11", InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED),
    EC12("EC12", InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING),
    EC13("EC13", InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER),
    EC14("EC14", InternalErrorResult.PACKAGE_NOT_ALLOWED),
    EC15("EC15", InternalErrorResult.INVALID_REQUEST_CODE),
    EC16("EC16", InternalErrorResult.ALREADY_HAVE_MAX_DEVICES),
    EC17("EC17", InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED),
    EC18("EC18", InternalErrorResult.DEVICE_IS_DISABLED),
    EC19("EC19", InternalErrorResult.DEVICE_REDIRECT_FAILED),
    EC20("EC20", InternalErrorResult.API_IS_BLOCKED),
    EC21("EC21", InternalErrorResult.NO_ALLOWED_IP_ADDRESS),
    EC22("EC22", InternalErrorResult.REQUEST_BODY_MALFORMED),
    EC23("EC23", InternalErrorResult.INVALID_REFERER),
    EC24("EC24", InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE),
    EC25("EC25", InternalErrorResult.SUBSCRIPTION_IS_NOT_ACTIVE),
    EC26("EC26", InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID),
    EC27("EC27", InternalErrorResult.SUBSCRIBER_FIRST_NAME_IS_NOT_VALID),
    EC28("EC28", InternalErrorResult.SUBSCRIBER_LAST_NAME_IS_NOT_VALID),
    EC29("EC29", InternalErrorResult.SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID),
    EC30("EC30", InternalErrorResult.SUBSCRIBER_ADDRESS_IS_NOT_VALID),
    EC31("EC31", InternalErrorResult.SUBSCRIBER_CITY_IS_NOT_VALID),
    EC32("EC32", InternalErrorResult.SUBSCRIBER_ZIP_CODE_IS_NOT_VALID),
    EC33("EC33", InternalErrorResult.SUBSCRIBER_COUNTRY_IS_NOT_VALID),
    EC34("EC34", InternalErrorResult.SUBSCRIBER_TIME_ZONE_IS_NOT_VALID),
    EC35("EC35", InternalErrorResult.SUBSCRIBER_STATE_IS_NOT_VALID),
    EC36("EC36", InternalErrorResult.UNSUPPORTED_PLATFORM)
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
