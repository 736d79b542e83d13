/*
 * Converts Retrofit responses whose body wraps a payload in PayloadContainerResponse into
 * DataResult values for login, profile, country and subscriber calls. Most mappers branch in the
 * same order: HTTP failure first, then a missing body, then the body's status string, and only
 * then the payload. Error results carry the HTTP code as a string. They also carry an internal
 * message from InternalErrorConvert, keyed on the body's errorCode when a body exists and on the
 * HTTP code otherwise. The functions share no state, and only the login mapper returns partial
 * data on failure.
 */
package com.tordanor.android.data_net.login

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_net.base.entity.ErrorCode
import com.tordanor.android.data_net.base.entity.InternalErrorConvert
import com.tordanor.android.data_net.base.entity.PayloadContainerResponse
import com.tordanor.android.data_net.base.entity.parseError
import com.tordanor.android.data_net.login.entity.CountriesPayloadResponse
import com.tordanor.android.data_net.login.entity.LoginPayloadResponse
import com.tordanor.android.data_net.login.entity.ProfileEntityResponse
import com.tordanor.android.data_net.login.entity.SubscriberEntityResponse
import com.tordanor.android.login_core.entity.AccountData
import com.tordanor.android.login_core.entity.LoginNetResult
import retrofit2.Response

/**
 * Body status that marks success; any other string, or null, sends the login, profiles and
 * countries mappers to their error branch.
 */
const val RESPONSE_LOGIN_SUCCESS_STATUS = "OK"

/**
 * Builds the login result from the payload before checking the status, so a refused login still
 * returns what the server sent. For example, a 200 reply with status "FAIL" and remainsLockSeconds
 * 30 yields an error whose data and spamBlockTime both hold 30L.
 */
fun Response<PayloadContainerResponse<LoginPayloadResponse>>.transform(): DataResult<LoginNetResult> {
    val body = this.body()

    // Uses safe calls so the log line runs even when the body is null.
    SPlog.d("ERROR", " payloadContainerResponse ${body?.message} errorCode ${body?.errorCode}")
    // Declared as a nullable var because it is assigned inside the let lambda; it stays null when
    // the payload is null.
    var loginNetResult: LoginNetResult? = null

    return if (isSuccessful) {
        if (body != null) {
            body.payload?.let {
                loginNetResult = LoginNetResult(
                    redirectUrl = it.redirectUrl,
                    spamBlockTime = it.remainsLockSeconds?.toLong(),
                    announcements = AnnouncementList(
                        announcements = it.announcements,
                        tokens = it.tokens
                    ),
                    loginData = AccountData(
                        timezone = it.timezone,
                        deviceISP = it.deviceISP,
                        deviceIdentifier = it.deviceIdentifier,
                        apiVersion = it.apiVersion,
                        deviceFirmware = it.deviceFirmware,
                        packageName = it.packageName,
                        deviceExternalIP = it.deviceExternalIP,
                        devices = it.devices,
                        accountNumber = it.accountNumber,
                        version = it.version,
                        expirationTime = it.expirationTime,
                        profileId = it.profileId,
                        subscriberName = it.subscriberName,
                        deviceModel = it.deviceModel,
                        location = it.location,
                        screenSaverTime = it.screensaver?.toLong(),
                        subscriberPin = it.subscriberPin,
                        logoUrl = it.logoUrl
                    ),
                    isToa = it.toa,
                    isCatchUpEnabled = it.catchupEnabled,
                    isVodEnabled = it.vodEnabled,
                    isEpgEnabled = it.epgEnabled,
                    isRadioEnabled = it.radioEnabled,
                    isTvEnabled = it.tvEnabled,
                    isLibraryEnabled = it.libraryEnabled
                )
            }

            // The success branch needs the payload to have been present, since loginNetResult is
            // non-null only then.
            if (body.status == RESPONSE_LOGIN_SUCCESS_STATUS) {
                DataResult.success(data = loginNetResult!!)
            } else {
                // EC10 from this host means a wrong provider id
                var wrongPid = ErrorCode.EC10.code == body.errorCode && raw().request().url().host() == "login.example"
                SPlog.d("ERROR", " loginNetResult?.spamBlockTime ${loginNetResult?.spamBlockTime} errorCode ${body.errorCode}")
                // internalErrorMessage becomes WRONG_PID only when both the EC10 code and the host
                // match; otherwise the body's errorCode is converted. errorCode here is the HTTP
                // status, which is in the 2xx range because isSuccessful held.
                DataResult.error(
                    errorMessage = body.message,
                    data = loginNetResult,
                    spamBlockTime = loginNetResult?.spamBlockTime,
                    errorCode = this.code().toString(),
                    internalErrorCode = body.errorCode,
                    internalErrorMessage = if (wrongPid) InternalErrorResult.WRONG_PID else InternalErrorConvert.convert(body.errorCode)
                )
            }
        } else {
            // HTTP success with no body reports only the HTTP code, with no message or internal
            // code.
            DataResult.error(errorCode = code().toString())
        }
    } else {
        // For a non-2xx reply, the message is the HTTP reason phrase and the converter is keyed on
        // the HTTP code string, such as "500".
        DataResult.error(
            errorMessage = this.message(),
            errorCode = this.code().toString(),
            internalErrorMessage = InternalErrorConvert.convert(this.code().toString())
        )
    }
}


/**
 * Maps a list of profile entities to Profile values, using the same branch order as the login
 * mapper but with no partial data on error.
 */
fun Response<PayloadContainerResponse<List<ProfileEntityResponse>>>.transformToProfiles(): DataResult<List<Profile>> {
    val body = this.body()
    SPlog.d("ERROR", " payloadContainerResponse ${body?.message} errorCode ${body?.errorCode}")
    return if (isSuccessful) {
        if (body == null) {
            // Returns early from inside the if-expression; the outer return value is used only by
            // the other branches.
            return DataResult.error(errorCode = code().toString())
        } else {
            if (body?.status == RESPONSE_LOGIN_SUCCESS_STATUS) {
                val returnVal = ArrayList<Profile>()

                body.payload?.let {
                    for (profile in it) {
                        // toString on a nullable id or name turns a missing value into the text
                        // "null" instead of skipping the entry.
                        returnVal.add(Profile(profile.id.toString(), profile.name.toString()))
                    }
                }

                // A null payload gives a successful empty list.
                DataResult.success(data = returnVal)
            } else {
                DataResult.error(
                    errorMessage = body.message,
                    errorCode = this.code().toString(),
                    internalErrorCode = body.errorCode,
                    internalErrorMessage = InternalErrorConvert.convert(body.errorCode)
                )
            }
        }
    } else {
        DataResult.error(
            errorMessage = this.message(),
            errorCode = this.code().toString(),
            internalErrorMessage = InternalErrorConvert.convert(this.code().toString())
        )
    }
}


/**
 * Returns the countries map from the payload, with the same HTTP, body and status checks as the
 * profiles mapper.
 */
fun Response<PayloadContainerResponse<CountriesPayloadResponse>>.transformToCountries(): DataResult<HashMap<String, String>> {
    val body = this.body()
    SPlog.d("ERROR", " payloadContainerResponse ${body?.message} errorCode ${body?.errorCode}")
    return if (isSuccessful) {
        if (body == null) {
            return DataResult.error(errorCode = code().toString())
        } else {
            if (body?.status == RESPONSE_LOGIN_SUCCESS_STATUS) {
                // A null payload yields an empty HashMap, while a payload whose countries map is
                // null throws NullPointerException.
                val returnVal = body.payload?.let { it.countries!! } ?: HashMap()

                DataResult.success(data = returnVal)
            } else {
                DataResult.error(
                    errorMessage = body.message,
                    errorCode = this.code().toString(),
                    internalErrorCode = body.errorCode,
                    internalErrorMessage = InternalErrorConvert.convert(body.errorCode)
                )
            }
        }
    } else {
        DataResult.error(
            errorMessage = this.message(),
            errorCode = this.code().toString(),
            internalErrorMessage = InternalErrorConvert.convert(this.code().toString())
        )
    }
}

/**
 * Builds a fixed ERROR status with the code "401" and an empty message, using the converter's
 * message for that code.
 */
private fun createRequestErrorResultDebug(): RequestStatus.ERROR {
    val errorCodeDebug = "401"
    return RequestStatus.ERROR(
        message = "",
        throwable = null,
        receivedHTTPErrorCode = errorCodeDebug,
        internalError = InternalErrorConvert.convert(errorCodeDebug)
    )
}


/**
 * Only HTTP 204 counts as success, with the data "204"; any other code, 200 included, becomes an
 * error, and the body is never read.
 */
fun Response<PayloadContainerResponse<ProfileEntityResponse>>.transformToCode(): DataResult<String> {
    val body = this.body()
    val code = this.code()
    return if (code == 204) {
        DataResult.success(code.toString())
    } else {
        return DataResult.error(
            errorMessage = this.message(),
            errorCode = this.code().toString(),
            internalErrorMessage = InternalErrorConvert.convert(this.code().toString())
        )
    }
}

/**
 * Any 2xx reply succeeds with an empty name; a missing body or payload gives the id "null" through
 * toString.
 */
fun Response<PayloadContainerResponse<ProfileEntityResponse>>.transformToProfile(): DataResult<Profile> {
    val body = this.body()
    val code = this.code()
    return if (isSuccessful) {
        val value = Profile(body?.payload?.id.toString(), "")
        DataResult.success(value)
    } else {
        return DataResult.error(
            errorMessage = this.message(),
            errorCode = this.code().toString(),
            internalErrorMessage = InternalErrorConvert.convert(this.code().toString())
        )
    }
}

fun Response<PayloadContainerResponse<SubscriberEntityResponse>>.transformToSubscriberId(): DataResult<String> {
    var body = this.body()
    // Status 488 is checked before isSuccessful and returns an error with no internal code.
    if (code() == 488) {
        return DataResult.error(
            errorMessage = this.message(),
            errorCode = this.code().toString(),
            internalErrorCode = null,
            internalErrorMessage = InternalErrorConvert.convert(this.code().toString())
        )
    } else {
        if (isSuccessful) {
            if (body == null) {
                return DataResult.error(errorCode = code().toString())
            } else {
                // As in the profile mapper, a null payload or id becomes the text "null" rather
                // than an error.
                val value = body?.payload?.id.toString()
                return DataResult.success(value)
            }
        } else {
            // On failure, body is replaced with the parsed error body so that message and
            // errorCode come from the server's error payload. If there is no error body, body
            // keeps Retrofit's null for unsuccessful responses, and both fields are null.
            errorBody()?.let { body = it.parseError() }
            return DataResult.error(
                errorMessage = body?.message,
                errorCode = this.code().toString(),
                internalErrorCode = null,
                internalErrorMessage = InternalErrorConvert.convert(body?.errorCode)
            )
        }
    }
}
