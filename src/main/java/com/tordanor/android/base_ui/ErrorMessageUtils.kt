/*
 * Maps an InternalErrorResult to user-facing text from string resources, and separately to a short
 * code string. Both methods fall back to a default for null or unlisted values. The two lookups
 * are independent and neither calls the other, so a caller pairing a message with a code must pass
 * the same value to both. Only the WG-prefixed cases, plus the internal-server and malformed-body
 * cases, get a specific code. Every other type yields "UNKNOWN" as its code, even when it has its
 * own message.
 */
package com.tordanor.android.base_ui

import android.content.Context

import com.tordanor.android.base_core.domain.InternalErrorResult

object ErrorMessageUtils {

    /**
     * Resolves the message from errorType alone. A null type and any unlisted type, including the
     * network, HTTP and unknown group, all land on the same generic try-again resource. Several
     * types share one string: BAD_CREDENTIALS and WRONG_PID both return error_text_ec10.
     */
    fun getDefaultErrorMessage(context: Context, errorType: InternalErrorResult?, error: Throwable?): String {
        if (errorType != null) {
            val erValue = errorType

            // Every branch returns directly, and the else branch covers any enum value not named
            // above, so the method always returns a String.
            when (erValue) {
                InternalErrorResult.ALREADY_HAVE_MAX_DEVICES -> return context.getString(R.string.error_text_ec06)

                InternalErrorResult.BAD_CREDENTIALS -> return context.getString(R.string.error_text_ec10)

                InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED -> return context.getString(R.string.error_text_ec07)

                InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER -> return context.getString(R.string.error_text_ec12)

                InternalErrorResult.DEVICE_IS_DISABLED -> return context.getString(R.string.error_text_ec11)

                InternalErrorResult.WRONG_PID -> return context.getString(R.string.error_text_ec10)

                InternalErrorResult.DEVICE_REDIRECT_FAILED -> return context.getString(R.string.error_text_ec14)

                InternalErrorResult.INVALID_REQUEST_CODE -> return context.getString(R.string.error_text_ec05)

                InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER -> return context.getString(R.string.error_text_ec03)

                InternalErrorResult.REDIRECT -> return context.getString(R.string.error_text_ec13)

                InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED -> return context.getString(R.string.error_text_ec01)

                InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING -> return context.getString(R.string.error_text_ec02)

                InternalErrorResult.PACKAGE_NOT_ALLOWED -> return context.getString(R.string.error_text_ec04)

                InternalErrorResult.PLATFORM_NOT_ALLOWED -> return context.getString(R.string.error_text_ec21)

                InternalErrorResult.TOA_ERROR -> return context.getString(R.string.error_text_ec16)

                // SPAM_BLOCK is the only case that returns an empty string rather than a resource,
                // so a caller that displays the result shows no text for it.
                InternalErrorResult.SPAM_BLOCK -> return ""

                InternalErrorResult.LOGIN_SECURITY_CODE -> return context.getString(R.string.stb_login_security_description_tv_ec15)

                InternalErrorResult.UPDATING_SERVER -> return context.getString(R.string.error_503_instruction)

                InternalErrorResult.API_IS_BLOCKED -> return context.getString(R.string.error_text_ec300)

                InternalErrorResult.NO_ALLOWED_IP_ADDRESS -> return context.getString(R.string.error_text_ec50)

                InternalErrorResult.INTERNAL_SERVER_ERROR -> return context.getString(R.string.error_text_internal_server_error)

                InternalErrorResult.SOCKET_TIME_OUT -> return context.getString(R.string.error_text_socket_timeout)

                InternalErrorResult.HARD_LOGOUT -> return context.getString(R.string.error_text_ec20)

                InternalErrorResult.REQUEST_BODY_MALFORMED -> return context.getString(R.string.error_WB0400)

                InternalErrorResult.INVALID_REFERER -> return context.getString(R.string.error_WG0021)

                InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE -> return context.getString(R.string.error_WG0022)

                InternalErrorResult.SUBSCRIPTION_IS_NOT_ACTIVE -> return context.getString(R.string.error_WG0023)

                InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID -> return context.getString(R.string.error_WG0024)

                InternalErrorResult.SUBSCRIBER_FIRST_NAME_IS_NOT_VALID -> return context.getString(R.string.error_WG0025)

                InternalErrorResult.SUBSCRIBER_LAST_NAME_IS_NOT_VALID -> return context.getString(R.string.error_WG0026)

                InternalErrorResult.SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID -> return context.getString(R.string.error_WG0027)

                InternalErrorResult.SUBSCRIBER_ADDRESS_IS_NOT_VALID -> return context.getString(R.string.error_WG0028)

                InternalErrorResult.SUBSCRIBER_CITY_IS_NOT_VALID -> return context.getString(R.string.error_WG0029)

                InternalErrorResult.SUBSCRIBER_ZIP_CODE_IS_NOT_VALID -> return context.getString(R.string.error_WG0030)

                InternalErrorResult.SUBSCRIBER_COUNTRY_IS_NOT_VALID -> return context.getString(R.string.error_WG0031)

                InternalErrorResult.SUBSCRIBER_TIME_ZONE_IS_NOT_VALID -> return context.getString(R.string.error_WG0032)

                InternalErrorResult.SUBSCRIBER_STATE_IS_NOT_VALID -> return context.getString(R.string.error_WG0033)

                InternalErrorResult.UNSUPPORTED_PLATFORM -> return context.getString(R.string.error_WG0035)

                InternalErrorResult.UNKNOWN_PROVIDER_HOSTNAME -> return context.getString(R.string.error_WG0036)

                // These three are listed explicitly but return the same generic resource as the
                // else branch, so removing them would not change the output.
                InternalErrorResult.NETWORK_EXCEPTION, InternalErrorResult.COMMON_HTTP_ERROR, InternalErrorResult.UNKNOWN -> return context.getString(R.string.error_text_error_try_again_or_call)
                else -> return context.getString(R.string.error_text_error_try_again_or_call)
            }
        } else {
            // A null errorType takes the same generic message as an unlisted type.
            return context.getString(R.string.error_text_error_try_again_or_call)
        }
    }

    /**
     * Returns a code string without needing a Context. For example, SUBSCRIBER_CITY_IS_NOT_VALID
     * gives "WG0029". BAD_CREDENTIALS, which has its own message above, falls through to else and
     * gives "UNKNOWN".
     */
    fun getDefaultErrorCode(errorType: InternalErrorResult?): String {
        if (errorType != null) {
            val erValue = errorType

            when (erValue) {
                InternalErrorResult.INVALID_REFERER -> return "WG0021"

                InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE -> return "WG0022"

                InternalErrorResult.SUBSCRIPTION_IS_NOT_ACTIVE -> return "WG0023"

                InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID -> return "WG0024"

                InternalErrorResult.SUBSCRIBER_FIRST_NAME_IS_NOT_VALID -> return "WG0025"

                InternalErrorResult.SUBSCRIBER_LAST_NAME_IS_NOT_VALID -> return "WG0026"

                InternalErrorResult.SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID -> return "WG0027"

                InternalErrorResult.SUBSCRIBER_ADDRESS_IS_NOT_VALID -> return "WG0028"

                InternalErrorResult.SUBSCRIBER_CITY_IS_NOT_VALID -> return "WG0029"

                InternalErrorResult.SUBSCRIBER_ZIP_CODE_IS_NOT_VALID -> return "WG0030"

                InternalErrorResult.SUBSCRIBER_COUNTRY_IS_NOT_VALID -> return "WG0031"

                InternalErrorResult.SUBSCRIBER_TIME_ZONE_IS_NOT_VALID -> return "WG0032"

                InternalErrorResult.SUBSCRIBER_STATE_IS_NOT_VALID -> return "WG0033"

                InternalErrorResult.UNSUPPORTED_PLATFORM -> return "WG0035"

                InternalErrorResult.UNKNOWN_PROVIDER_HOSTNAME -> return "WG0036"

                InternalErrorResult.INTERNAL_SERVER_ERROR -> return "WG0500"

                InternalErrorResult.REQUEST_BODY_MALFORMED -> return "WG0400"

                // NETWORK_EXCEPTION is marked by an empty code, unlike null and unlisted types,
                // which both give "UNKNOWN".
                InternalErrorResult.NETWORK_EXCEPTION -> return ""
                else -> return "UNKNOWN"
            }
        } else {
            return "UNKNOWN"
        }
    }
}
