/*
 * Turns an InternalErrorResult into an ErrorScreenModel. The model says which buttons the screen
 * shows (change credentials, change portal id, try again), whether to flag a missing server ping
 * or missing internet, and carries the device identifiers and app logo or icon.
 * getErrorScreenModel stores each model it builds in lastErrorScreenModel. Network-type errors
 * then reuse that stored model's button flags, so the order of calls shapes later screens.
 * onErrorConnection and onSpamBlockFinish build through getErrorScreenModel and return an adjusted
 * copy.
 */
package com.tordanor.android.error_core

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import java.net.URL
import javax.inject.Inject

class ErrorUseCase @Inject constructor(
    val repository: LoginRepository,
    private val loginSystemProvider: LoginSystemProvider,
    val systemProvider: SystemProvider,
) {
    /**
     * Null until the first getErrorScreenModel call, which overwrites it every time. Several
     * branches read it to carry button visibility forward, and onErrorConnection returns it as-is
     * when the connection succeeded.
     */
    var lastErrorScreenModel: ErrorScreenModel? = null

    fun getCurrentServerUrl(): URL = repository.getCurrentServerURL()

    fun getCurrentServerHost(): String = repository.getCurrentServerHost()

    private fun getAppIconUrl(): String = loginSystemProvider.getPackageAppIconUrl() ?: ""

    /**
     * Only asks the system whether a network is available; no request is sent to the server.
     */
    fun fastNetworkConnectionCheck(): Boolean {
        return systemProvider.isNetworkAvailable()
    }

    fun getErrorScreenModel(internalError: InternalErrorResult? = null): ErrorScreenModel {
        repository.getLoginStoredData()

        // Stored identifiers win. If either the MAC or the serial is empty, both are taken from
        // the provider together, so the pair never comes from mixed sources.
        val loginSystemStoredSystemData = repository.getLoginStoredSystemData()
        var macAddress = loginSystemStoredSystemData.macAddress
        var serialNumber = loginSystemStoredSystemData.serialNumber
        if (macAddress.isEmpty() || serialNumber.isEmpty()) {
            val loginSystemData = loginSystemProvider.getLoginSystemData()
            macAddress = loginSystemData.macAddress
            serialNumber = loginSystemData.serialNumber
        }

        val appLogoId = loginSystemProvider.getAppLogoID()

        // Defaults show only the try-again button. A null or unlisted error falls to the empty
        // else branch and keeps exactly these values.
        var addressPingServer: Boolean? = false
        var noInternetConnection = false
        var changeCredentials = false
        var changePortalId = false
        var tryAgain = true

        when (internalError) {
            InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER,
            InternalErrorResult.PACKAGE_NOT_ALLOWED,
            InternalErrorResult.ALREADY_HAVE_MAX_DEVICES,
            InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED,
            InternalErrorResult.DEVICE_IS_DISABLED,
            InternalErrorResult.DEVICE_REDIRECT_FAILED,
            InternalErrorResult.PLATFORM_NOT_ALLOWED,
            InternalErrorResult.NO_ALLOWED_IP_ADDRESS,
            InternalErrorResult.API_IS_BLOCKED,
            InternalErrorResult.COMMON_HTTP_ERROR,
            InternalErrorResult.INTERNAL_SERVER_ERROR,
            InternalErrorResult.UPDATING_SERVER,
            InternalErrorResult.NO_SESSION,
            InternalErrorResult.SOCKET_TIME_OUT -> {
                tryAgain = true
                // The portal id button is offered here only for NoraGo; the check after the when
                // clears it for all other builds anyway.
                changePortalId = loginSystemProvider.isNoraGo()
            }
            InternalErrorResult.SPAM_BLOCK -> {
                // Every button stays hidden while spam-blocked; onSpamBlockFinish brings them
                // back.
                tryAgain = false
            }
            InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER -> {
                changeCredentials = true
                changePortalId = loginSystemProvider.isNoraGo()
            }
            InternalErrorResult.NETWORK_EXCEPTION -> {
                // The buttons of the previous screen are kept. For example, after BAD_CREDENTIALS
                // (change credentials true), a later NETWORK_EXCEPTION still shows change
                // credentials. With no previous model, only try again is shown.
                changeCredentials = lastErrorScreenModel?.isChangeCredentialBtnVisible ?: false
                tryAgain = lastErrorScreenModel?.isTryAgainBtnVisible ?: true
                changePortalId = lastErrorScreenModel?.isChangePidBtnVisible ?: false
            }
            InternalErrorResult.NO_SERVER_PING -> {
                addressPingServer = true
                changeCredentials = lastErrorScreenModel?.isChangeCredentialBtnVisible ?: false
                tryAgain = lastErrorScreenModel?.isTryAgainBtnVisible ?: true
                changePortalId = lastErrorScreenModel?.isChangePidBtnVisible ?: false
            }
            InternalErrorResult.NO_INTERNET_CONNECTION -> {
                noInternetConnection = true
                tryAgain = true
            }
            InternalErrorResult.REDIRECT,
            InternalErrorResult.BAD_CREDENTIALS,
            InternalErrorResult.UNKNOWN,
            InternalErrorResult.TOA_ERROR,
            InternalErrorResult.WRONG_PID,
            InternalErrorResult.LOGIN_SECURITY_CODE,
            InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED,
            InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING,
            InternalErrorResult.INVALID_REQUEST_CODE -> {
                // Unlike the network branches, change credentials defaults to true when no earlier
                // model exists.
                changeCredentials = lastErrorScreenModel?.isChangeCredentialBtnVisible ?: true
                tryAgain = lastErrorScreenModel?.isTryAgainBtnVisible ?: true
                changePortalId = lastErrorScreenModel?.isChangePidBtnVisible ?: false
            }
            else -> {
            }
        }

        // The portal id button and the package icon are only used by NoraGo builds
        var appIconUrl: String? = null
        // Runs after the when, so no branch can leave the portal id button visible outside NoraGo
        // builds.
        if (loginSystemProvider.isNoraGo()) {
            appIconUrl = getAppIconUrl()
        } else {
            changePortalId = false
        }

        lastErrorScreenModel = ErrorScreenModel(
            addressPingServer,
            noInternetConnection,
            changeCredentials,
            changePortalId,
            tryAgain,
            serialNumber,
            macAddress,
            appLogoId,
            appIconUrl,
        )

        // Cannot be null because it was assigned just above.
        return lastErrorScreenModel!!
    }

    /**
     * A failed check picks NO_SERVER_PING or NO_INTERNET_CONNECTION by withServerPing. A
     * successful one returns the last model, which is null if none was built yet.
     */
    fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean = true): ErrorScreenModel? {
        return if (!connectionResult) {
            if (withServerPing) {
                // This call also overwrites lastErrorScreenModel. The copy built below is returned
                // but not stored.
                val errorScreenModel = getErrorScreenModel(InternalErrorResult.NO_SERVER_PING)
                ErrorScreenModel(
                    true,
                    isChangeCredentialBtnVisible = errorScreenModel.isChangeCredentialBtnVisible,
                    isChangePidBtnVisible = errorScreenModel.isChangePidBtnVisible,
                    isTryAgainBtnVisible = errorScreenModel.isTryAgainBtnVisible,
                    serialNumber = errorScreenModel.serialNumber,
                    mac = errorScreenModel.mac,
                    appIconResID = errorScreenModel.appIconResID,
                    appIconUrl = errorScreenModel.appIconUrl,
                )
            } else getErrorScreenModel(InternalErrorResult.NO_INTERNET_CONNECTION)
        } else {
            lastErrorScreenModel
        }
    }

    fun onSpamBlockFinish(): ErrorScreenModel {
        // The stored model keeps the SPAM_BLOCK flags (all buttons hidden). Only the returned copy
        // shows change credentials and try again, with device data reused from the stored model.
        val errorScreenModel = getErrorScreenModel(InternalErrorResult.SPAM_BLOCK)
        return ErrorScreenModel(
            isChangeCredentialBtnVisible = true,
            isChangePidBtnVisible = false,
            isTryAgainBtnVisible = true,
            serialNumber = errorScreenModel.serialNumber,
            mac = errorScreenModel.mac,
            appIconResID = errorScreenModel.appIconResID,
            appIconUrl = errorScreenModel.appIconUrl,
        )
    }
}
