/*
 * Drives the login flow as a state machine: callers invoke login, sendSecurityCode, acceptTOA,
 * createSubscriber and the changeStateTo and back methods, and each one updates the shared
 * loginDomainState and returns it wrapped in a LoginModelLogicResult. login uses device flags,
 * stored data and the supplied credentials to decide whether to ask for more input (theme,
 * provider or credential type) or to call doLogin. doLogin gathers MAC and serial, picks the
 * device type and auth code, sends the request and, on success, saves account data and fills the
 * analytics options. Each InternalErrorResult maps to a next state, often the previous input
 * screen with an error block attached. REQUEST and REDIRECTING wrap an earlier state, and later
 * decisions look through that wrapper.
 */
package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.AccountData
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.login_core.utils.AuthUtils
import java.util.Locale

/**
 * State lives only in this instance: each transition changes loginDomainState and returns it, and
 * later calls such as sendSecurityCode, finishSpamBlock or backToPreviousState read what earlier
 * calls left there.
 */
class LoginModel(
        private val repository: LoginRepository,
        private val loginSystemProvider: LoginSystemProvider,
        private val coreSystemProvider: SystemProvider) {

    /**
     * Log tag used when the stored serial came from a different generation scheme than the
     * provider's current one.
     */
    private val LOG_KEY_SERIAL_WARNING: String = "SerialWarning"
    /**
     * Device type strings sent with login and createSubscriber; TV boxes send the first, every
     * other device sends the second.
     */
    private val DEVICE_TYPE_STB = "stb"
    private val DEVICE_TYPE_MOBILE = "android"
    /**
     * Reset to false at the start of each doLogin and set when MAC or serial had to be generated
     * or no account data was stored.
     */
    private var firstLogin: Boolean = false

    /**
     * True only on TV boxes whose latest doLogin found missing device identity or an empty account
     * record.
     */
    fun isFirstLogin(): Boolean {
        return firstLogin && coreSystemProvider.isDeviceTVBox()
    }
    /**
     * The repository's first-launch flag counts only on TV boxes with auto-login off, so on mobile
     * this is always false and the theme-selection branches in login and backToPreviousState never
     * apply there.
     */
    fun isFirstAppLaunch(): Boolean {
        return repository.isFirstAppLaunch() && coreSystemProvider.isDeviceTVBox() && !coreSystemProvider.isAutoLogin()
    }
    fun isAutoLogin(): Boolean {
        return coreSystemProvider.isAutoLogin()
    }

    /**
     * Steps of the login flow. Data classes with var fields are changed in place by login and
     * finishSpamBlock, which attach or clear an error block while keeping the same state object.
     */
    sealed class LoginDomainState {
        object BEGIN : LoginDomainState()
        object THEME_SELECT : LoginDomainState()
        object SUCCESS : LoginDomainState()
        object PROFILE_SELECTED : LoginDomainState()
        object IN_APP_REGISTRATION : LoginDomainState()
        /**
         * Provider id entry; the creator passes showBackButton, usually isFirstAppLaunch(), and
         * login sets the error block after WRONG_PID.
         */
        data class PROVIDER(var loginStateErrorBlock: LoginStateErrorBlock?, var showBackButton: Boolean) : LoginDomainState()
        /**
         * Wraps the state that was current when a request started (see changeStateToRequest), so
         * login can decide based on the screen the user came from.
         */
        data class REQUEST(val previousState: LoginDomainState) : LoginDomainState()
        /**
         * Wraps the state from before a server redirect; getPreviousLoginDomainState unwraps it.
         */
        data class REDIRECTING(val previousState: LoginDomainState) : LoginDomainState()
        data class CREDENTIALS_TYPE_SELECTION(var showBackButton: Boolean) : LoginDomainState()
        object PROFILE_CREATING : LoginDomainState()
        data class CREDENTIALS_US_PSW(var loginStateErrorBlock: LoginStateErrorBlock?) : LoginDomainState()
        data class CREDENTIALS_LINK(var loginStateErrorBlock: LoginStateErrorBlock?) : LoginDomainState()
        /**
         * Carries the pid and credentials of the attempt that asked for a code, so
         * sendSecurityCode can resend them along with the code.
         */
        data class SECURITY_CODE(var loginStateErrorBlock: LoginStateErrorBlock?,
                            var pid: String? = null,
                            var psw: String? = null,
                            var userName: String? = null,
                            var lincCode: String? = null) : LoginDomainState()
        /**
         * Holds the announcement returned by repository.getTOA; acceptTOA leads out of this state.
         */
        data class TOA(val toaAnnouncement: LoginAnnouncement?) : LoginDomainState()
        /**
         * announcement is filled only for DEVICE_IS_DISABLED, and only when the server sent
         * announcements.
         */
        data class ERROR(var loginStateErrorBlock: LoginStateErrorBlock?, var announcement : AnnouncementList? = null): LoginDomainState()
    }

    /**
     * Error details attached to an input state. For SPAM_BLOCK, spamBlockTime comes from the
     * response and spamBlockTimeStart is the local clock when it arrived; finishSpamBlock removes
     * the block.
     */
    class LoginStateErrorBlock(
            val errorCode: String?,
            val errorMessage: String?,
            val hideErrorMessage: Boolean,
            val spamBlockTime: Long?,
            val internalError: InternalErrorResult?,
            val spamBlockTimeStart: Long? = null,
    )

    /**
     * Current step; starts at BEGIN and is replaced or changed in place by every transition
     * method.
     */
    var loginDomainState: LoginDomainState = LoginDomainState.BEGIN

    /**
     * Sends one login request and, on success, saves the account data. It returns the raw
     * repository result so login can map its status; any argument left null goes to
     * repository.login as null.
     */
    internal suspend fun doLogin(
            validPid: String? = null,
            validUserName: String? = null,
            validPassword: String? = null,
            validLinkCode: String? = null,
            validSecurityCode: String? = null): DataResult<LoginNetResult> {
        // Stored account record; on success it is updated in place and saved back.
        val storedData: LoginSendToRepositoryDTO = repository.getLoginStoredData()
        var systemData: LoginGetFromSystemDTO = repository.getLoginStoredSystemData()

        var macAddress: String = systemData.macAddress
        var serialNumber: String = systemData.serialNumber

        firstLogin = false
        // An empty MAC or serial means device identity was never saved, so fresh values come from
        // the system provider and are stored for later calls to reuse.
        if (macAddress.isEmpty() || serialNumber.isEmpty()) {
            firstLogin = true
            systemData = loginSystemProvider.getLoginSystemData()
            macAddress = systemData.macAddress
            serialNumber = systemData.serialNumber
            repository.saveLoginSystemData(systemData)
        }

        // An empty account record also counts as a first login, even when device identity already
        // exists.
        if (storedData.isEmpty()) firstLogin = true

        var deviceType: String = ""
        var authCode: String? = null
        // TV boxes send no auth code; other devices get one from AuthUtils, built from the
        // upper-cased serial and MAC and the current time in milliseconds.
        if (coreSystemProvider.isDeviceTVBox()) {
            deviceType = DEVICE_TYPE_STB
        } else {
            deviceType = DEVICE_TYPE_MOBILE
            authCode = AuthUtils.getAuthCode(serialNumber.uppercase(Locale.getDefault()), macAddress.uppercase(Locale.getDefault()), System.currentTimeMillis())
        }

        // Adds the stored record, pid and device type to QA user data before the request; this is
        // repeated after a success with the updated record.
        QAUtils.addUserData(storedData.toString() + "pid " + validPid + "\ndeviceModel " + deviceType)

        val deviceModel: String = loginSystemProvider.getDeviceModel()
        val loginResult = repository.login(
                macAddress,
                serialNumber,
                validPid,
                validUserName,
                validPassword,
                validLinkCode,
                deviceModel,
                validSecurityCode,
                deviceType,
                authCode
        )

        // Only logs a warning; the request has already gone out with the stored serial.
        if (systemData.versionSerialNumberType != loginSystemProvider.getCurrentVersionOfSerialNumberGeneration()) {
            SPlog.w(LOG_KEY_SERIAL_WARNING, "User has old serial number algorithm")
        }

        if (loginResult.requestStatus == RequestStatus.SUCCESS) {
            // A SUCCESS without login data throws instead of returning, so callers get an
            // exception rather than a result.
            val loginData: AccountData = loginResult.data?.loginData ?: throw Exception("NO LOGIN DATA!!!")
            // Copies every account field from the response into the stored record before it is
            // saved.
            storedData.accountNumber = loginData.accountNumber
            storedData.apiVersion = loginData.apiVersion
            storedData.deviceExternalIP = loginData.deviceExternalIP
            storedData.deviceFirmware = loginData.deviceFirmware
            storedData.deviceISP = loginData.deviceISP
            storedData.deviceIdentifier = loginData.deviceIdentifier
            storedData.deviceModel = loginData.deviceModel
            storedData.expirationTime = loginData.expirationTime
            storedData.devices = loginData.devices
            storedData.location = loginData.location
            storedData.packageName = loginData.packageName
            storedData.profileId = loginData.profileId
            storedData.subscriberName = loginData.subscriberName
            storedData.timezone = loginData.timezone
            storedData.version = loginData.version
            storedData.subscriberPin = loginData.subscriberPin
            storedData.screenSaverTime = loginData.screenSaverTime
            storedData.logoUrl = loginData.logoUrl
            repository.saveLoginData(storedData)

            // Fills the shared analytics options with profile, network, package and device data
            // from the response, then writes them back through YouboraConfigManager.
            val youboraOptions = YouboraConfigManager.youboraOption
            youboraOptions.apply {
                parseCdnNode = true
                parseCdnSwitchHeader = true
                setParseManifest(true)
                userAnonymousId = loginData.profileId
                networkIP = loginData.deviceExternalIP
                username = loginData.subscriberName
                networkIsp = loginData.deviceISP
                contentPackage = loginData.packageName
                setDeviceModel(loginData.deviceModel)
                deviceId = loginData.deviceIdentifier
                appReleaseVersion = loginData.version
            }
            YouboraConfigManager.youboraOption = youboraOptions
            SPlog.d("Profile log", loginData.profileId.toString())

            // If the response leaves the library flag null, it is set from whether the application
            // id is on the MagicDevicesUtils white list; an explicit true or false from the server
            // is kept.
            if (loginResult.data?.isLibraryEnabled == null) {
                loginResult.data?.apply {
                    isLibraryEnabled = MagicDevicesUtils.isLibraryWhiteList(coreSystemProvider.getApplicationID())
                }
            }
            // Saves the feature flags, including the library flag filled in just above.
            repository.saveAvailabilityFeature(loginResult.data!!)

            // Applies the timezone from the saved account record to the system provider.
            loginSystemProvider.setTimeZone(storedData.timezone)
            QAUtils.addUserData(storedData.toString() + "pid " + validPid + "\ndeviceModel " + deviceType)
        }
        return loginResult
    }

    /**
     * Resends the credentials saved in a SECURITY_CODE state (also when a REQUEST wraps it) together
     * with the code. In any other state all four are null, and only the code is sent.
     */
    suspend fun sendSecurityCode(securityCode: String?): LoginModelLogicResult {
        val oldSecurityCode = getPreviousLoginDomainState() as? LoginDomainState.SECURITY_CODE
        return login( oldSecurityCode?.pid, oldSecurityCode?.userName,
                oldSecurityCode?.psw, oldSecurityCode?.lincCode, securityCode)
    }

    /**
     * Success moves on to SUCCESS through createProfileIfNeeded; failure moves to ERROR with the
     * server message.
     */
    suspend fun acceptTOA(): LoginModelLogicResult {
        val acceptTOAresult = repository.acceptTOA()
        return when(acceptTOAresult.requestStatus) {
            is RequestStatus.SUCCESS -> {
                createProfileIfNeeded()
            }
            is RequestStatus.ERROR -> {
                handleErrorStatus(acceptTOAresult.requestStatus as RequestStatus.ERROR)
            }
        }
    }

    /**
     * Main entry point: when input is missing it returns a state that asks for it; otherwise it
     * calls doLogin and maps the outcome to the next state. Example: with auto-login off, no
     * stored account data, past first launch, state BEGIN and isNoraGo() false, a call with no
     * credentials returns CREDENTIALS_TYPE_SELECTION(false) and makes no request.
     */
    suspend fun login(
            valPid: String? = null,
            validUserName: String? = null,
            validPassword: String? = null,
            validLinkCode: String? = null,
            validSecurityCode: String? = null
    ): LoginModelLogicResult {
        var pid = valPid
        // When isNoraGo() is true, a given pid is saved for later calls and a missing one is read
        // back from the repository; otherwise pid stays as passed.
        if (loginSystemProvider.isNoraGo()) {
            pid = if (pid != null) {
                repository.savePid(pid)
                pid
            } else {
                repository.getPid()
            }
        }

        val macAddress = repository.getLoginStoredSystemData().macAddress
        val serialNumber = repository.getLoginStoredSystemData().serialNumber
        // First launch on a TV box with no device identity yet: no request is sent, and the flow
        // only moves to a selection screen. REQUEST is unwrapped so the choice depends on the
        // earlier screen. For example, REQUEST(CREDENTIALS_LINK) with isNoraGo() true gives
        // PROVIDER(null, true), and BEGIN gives THEME_SELECT.
        if (!isAutoLogin() && isFirstAppLaunch() && macAddress.isEmpty() && serialNumber.isEmpty()) {
            var previousState = loginDomainState
            previousState = (loginDomainState as? LoginDomainState.REQUEST)?.previousState ?: previousState
            when (previousState) {
                is LoginDomainState.PROVIDER -> {
                   //not change current state
                }
                is LoginDomainState.CREDENTIALS_TYPE_SELECTION,
                is LoginDomainState.CREDENTIALS_LINK,
                is LoginDomainState.CREDENTIALS_US_PSW -> {
                    if (loginSystemProvider.isNoraGo()) {
                        previousState = LoginDomainState.PROVIDER(null, true)
                    }
                }
                else -> {
                    previousState = LoginDomainState.THEME_SELECT
                }
            }
            loginDomainState = previousState
            return LoginModelLogicResult(loginDomainState)
        }

        // Applies when there is no stored account data, it is past first launch, and the earlier
        // state is BEGIN or SUCCESS. Then login asks for missing input instead of sending a
        // request: first a provider id when isNoraGo() is true, then a credential type when no
        // credential of any kind was given.
        if (!isAutoLogin() && (isStoredLoginDataEmpty() && !isFirstAppLaunch()) &&
                (getPreviousLoginDomainState() is LoginDomainState.SUCCESS || getPreviousLoginDomainState() is LoginDomainState.BEGIN)) {
            if (loginSystemProvider.isNoraGo()) {
                if (pid.isNullOrEmpty()) {
                    loginDomainState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
                    return LoginModelLogicResult(loginDomainState)
                }
                if (validUserName.isNullOrEmpty() && validPassword.isNullOrEmpty() &&
                        validLinkCode.isNullOrEmpty() && validSecurityCode.isNullOrEmpty()) {
                    // Before credential types are shown, a login with only the pid is sent, so a
                    // REDIRECT reply can point the repository at the returned URL.
                    loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
                    doRedirect(pid)
                    return LoginModelLogicResult(loginDomainState)
                }
            } else {
                if (validUserName.isNullOrEmpty() && validPassword.isNullOrEmpty()
                        && validLinkCode.isNullOrEmpty() && validSecurityCode.isNullOrEmpty()) {
                    loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
                    return LoginModelLogicResult(loginDomainState)
                }
            }

        }

        // Any remaining case that needs a provider id but has none stops at PROVIDER; auto-login
        // skips this check.
        if (!isAutoLogin() && pid.isNullOrEmpty() && loginSystemProvider.isNoraGo()) {
            loginDomainState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
            return LoginModelLogicResult(loginDomainState)
        }

        // Only the credentials actually supplied are sent; the rest stay null.
        val loginResult = doLogin(validPid = pid, validPassword = validPassword, validUserName = validUserName, validLinkCode = validLinkCode, validSecurityCode = validSecurityCode)
        // Cleared after every attempt, whatever the outcome.
        coreSystemProvider.setNeedLogin(false)
        return when (loginResult.requestStatus) {
            is RequestStatus.SUCCESS -> {
                // Success clears the repository's first-launch flag before choosing between the
                // terms screen and SUCCESS.
                repository.discardFirstAppLaunch()
                // When the response needs terms acceptance, the terms are fetched: success shows
                // TOA, and failure sets ERROR through handleErrorStatus.
                if (loginResult.data?.isToa ?:false) {
                    val toaResult = repository.getTOA()
                    if (toaResult.requestStatus == RequestStatus.SUCCESS) {
                        loginDomainState = LoginDomainState.TOA(toaResult.data)
                    } else {
                        return handleErrorStatus(toaResult.requestStatus as RequestStatus.ERROR)
                    }
                    LoginModelLogicResult(loginDomainState)
                } else {
                    createProfileIfNeeded()
                }
            }
            is RequestStatus.ERROR -> {
                val errStatus = loginResult.requestStatus as RequestStatus.ERROR
                val data = loginResult.data
                // Each server error picks the next state. BAD_CREDENTIALS, SPAM_BLOCK and REDIRECT
                // return directly; the other branches fall through to the shared result at the
                // end, and errors not listed leave loginDomainState unchanged.
                when (errStatus.internalError) {
                    InternalErrorResult.UPDATING_SERVER,
                    InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED,
                    InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING,
                    InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER,
                    InternalErrorResult.PACKAGE_NOT_ALLOWED,
                    InternalErrorResult.INVALID_REQUEST_CODE,
                    InternalErrorResult.SOCKET_TIME_OUT,
                    InternalErrorResult.INTERNAL_SERVER_ERROR,
                    InternalErrorResult.ALREADY_HAVE_MAX_DEVICES,
                    InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED,
                    InternalErrorResult.DEVICE_REDIRECT_FAILED,
                    InternalErrorResult.HARD_LOGOUT,
                    InternalErrorResult.API_IS_BLOCKED,
                    InternalErrorResult.NO_ALLOWED_IP_ADDRESS,
                    InternalErrorResult.TOA_ERROR,
                    InternalErrorResult.PLATFORM_NOT_ALLOWED,
                    InternalErrorResult.COMMON_HTTP_ERROR,
                    InternalErrorResult.NO_INTERNET_CONNECTION,
                    InternalErrorResult.NETWORK_EXCEPTION,
                    InternalErrorResult.UNKNOWN -> {
                        // These errors have no screen to retry from and end in a plain ERROR.
                        loginDomainState = LoginDomainState.ERROR(null)
                    }

                    // Server announcements, when present, are carried in the ERROR state for
                    // display.
                    InternalErrorResult.DEVICE_IS_DISABLED -> {
                        if (loginResult.data?.announcements != null) {
                            loginDomainState = LoginDomainState.ERROR(null, announcement = loginResult.data?.announcements)
                        } else {
                            loginDomainState = LoginDomainState.ERROR(null)
                        }
                    }

                    // A wrong provider id resets any pending redirect, returns to PROVIDER with
                    // the error attached and clears the stored pid. hideErrorMessage reads
                    // repository.isFirstAppLaunch() directly because isFirstAppLaunch() is always
                    // false while auto-login is on.
                    InternalErrorResult.WRONG_PID -> {
                        repository.resetRedirectSuspend()
                        loginDomainState = LoginDomainState.PROVIDER(LoginStateErrorBlock(
                                errorCode = (loginResult.requestStatus as RequestStatus.ERROR).receivedServerErrorCode,
                                errorMessage =
                                if ((loginResult.requestStatus as RequestStatus.ERROR).message.isBlank()) getErrorMessage(
                                                (loginResult.requestStatus as RequestStatus.ERROR).internalError)
                                else (loginResult.requestStatus as RequestStatus.ERROR).message,
                                hideErrorMessage = (isAutoLogin()) && repository.isFirstAppLaunch(),
                                spamBlockTime = null,
                                internalError = InternalErrorResult.WRONG_PID
                        ), isFirstAppLaunch())
                        repository.savePid("")
                    }
                    // Keeps pid and credentials in the state so sendSecurityCode can repeat this
                    // attempt with the code.
                    InternalErrorResult.LOGIN_SECURITY_CODE -> {
                        loginDomainState = LoginDomainState.SECURITY_CODE(loginStateErrorBlock = null, pid = pid, psw = validPassword, userName = validUserName, lincCode = validLinkCode)
                    }
                    // The next state depends on the screen the attempt came from. BEGIN goes to
                    // theme or credential-type selection, and a redirect goes to credential-type
                    // selection. The username/password screen is kept with the error attached, and
                    // any other screen is kept unchanged.
                    InternalErrorResult.BAD_CREDENTIALS -> {
                        val currentDomainState = getPreviousLoginDomainState()

                        when (currentDomainState) {
                            LoginDomainState.BEGIN -> {
                                if (isFirstAppLaunch()) {
                                    loginDomainState = LoginDomainState.THEME_SELECT
                                } else {
                                    loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
                                }
                            }
                            is LoginDomainState.REDIRECTING -> {
                                loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
                            }
                            is LoginDomainState.CREDENTIALS_US_PSW -> {
                                // The same object is stored and then changed, so the error block
                                // is visible through loginDomainState.
                                loginDomainState = currentDomainState
                                currentDomainState.loginStateErrorBlock = LoginStateErrorBlock(
                                        errorCode = (loginResult.requestStatus as RequestStatus.ERROR).receivedServerErrorCode,
                                        errorMessage =
                                        if ((loginResult.requestStatus as RequestStatus.ERROR).message.isBlank()) getErrorMessage(
                                                        (loginResult.requestStatus as RequestStatus.ERROR).internalError)
                                        else (loginResult.requestStatus as RequestStatus.ERROR).message,
                                        hideErrorMessage = (isAutoLogin()) && repository.isFirstAppLaunch(),
                                        spamBlockTime = null,
                                        internalError = (loginResult.requestStatus as RequestStatus.ERROR).internalError
                                )
                            }
                            else -> {
                                loginDomainState = currentDomainState
                            }
                        }
                        // Unlike the shared path at the end, this result reports only the server
                        // error code, with no HTTP fallback.
                        val badCredentialsMessage = if (errStatus.message.isBlank()) getErrorMessage(errStatus.internalError) else errStatus.message
                        return LoginModelLogicResult(loginDomainState, badCredentialsMessage, errStatus.receivedServerErrorCode, errStatus.internalError)
                    }
                    InternalErrorResult.SPAM_BLOCK -> {
                        // The server-supplied block time and the local start time let the UI
                        // measure the block. The error block goes onto whichever input screen was
                        // active, or into ERROR.
                        val endTimeSpamBlock = (loginResult.data)?.spamBlockTime
                        val tmpState = LoginStateErrorBlock(
                                errorCode = (loginResult.requestStatus as RequestStatus.ERROR).receivedServerErrorCode,
                                errorMessage = (loginResult.requestStatus as RequestStatus.ERROR).message,
                                hideErrorMessage = false,
                                spamBlockTime = endTimeSpamBlock,
                                internalError = InternalErrorResult.SPAM_BLOCK,
                                spamBlockTimeStart = System.currentTimeMillis()
                        )
                        // CREDENTIALS_US_PSW and CREDENTIALS_LINK get new objects, while
                        // SECURITY_CODE is changed in place so its saved pid and credentials are
                        // kept.
                        val oldState = getPreviousLoginDomainState()
                        when (oldState) {
                            is LoginDomainState.CREDENTIALS_US_PSW -> {
                                loginDomainState = LoginDomainState.CREDENTIALS_US_PSW(loginStateErrorBlock = tmpState)
                            }
                            is LoginDomainState.CREDENTIALS_LINK -> {
                                loginDomainState = LoginDomainState.CREDENTIALS_LINK(loginStateErrorBlock = tmpState)
                            }
                            is LoginDomainState.SECURITY_CODE -> {
                                oldState.loginStateErrorBlock = tmpState
                                loginDomainState = oldState
                            }
                            else -> {
                                loginDomainState = LoginDomainState.ERROR(loginStateErrorBlock = tmpState)
                            }
                        }
                        val spamBlockMessage = if (errStatus.message.isBlank()) getErrorMessage(errStatus.internalError) else errStatus.message
                        return LoginModelLogicResult(loginDomainState, spamBlockMessage, errStatus.receivedServerErrorCode, errStatus.internalError)
                    }
                    // A device with no subscriber has its stored account data wiped before ERROR,
                    // so the next login sees an empty record.
                    InternalErrorResult.DEVICE_HAS_NO_SUBSCRIBER -> {
                        repository.clearLoginStoredData()
                        loginDomainState = LoginDomainState.ERROR(null)
                    }

                    // With a redirect URL the repository is switched. Coming from PROVIDER, the
                    // flow then shows credential-type selection; otherwise it repeats the login
                    // against the new target with the same pid and credentials. Without a URL an
                    // ERROR result is returned, and loginDomainState is left as it was.
                    InternalErrorResult.REDIRECT -> {
                        if (data?.redirectUrl != null) {
                            loginDomainState = LoginDomainState.REDIRECTING(getPreviousLoginDomainState())
                            repository.redirect(data.redirectUrl!!)
                            // Reads the REDIRECTING wrapper just stored, which holds the unwrapped
                            // state from before the request.
                            if ((loginDomainState as LoginDomainState.REDIRECTING).previousState is LoginDomainState.PROVIDER) {
                                loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
                                return LoginModelLogicResult(loginDomainState)
                            } else {
                                return login(pid, validUserName, validPassword, validLinkCode)
                            }
                        } else {
                            return LoginModelLogicResult(LoginDomainState.ERROR(null), "redirect URL is absent",
                                    errStatus.receivedServerErrorCode)
                        }
                    }
                    else -> {
                    }
                }

                // Shared result for the non-returning branches. A blank server message falls back
                // to getErrorMessage, and the code shown is the server code or, when that is null
                // or empty, the HTTP code. For example, server code "" and HTTP code "503" gives
                // "503".
                val errorsMessage = if (errStatus.message.isBlank()) getErrorMessage(errStatus.internalError) else errStatus.message
                val errorCodeReceived = errStatus.receivedServerErrorCode
                val errorCodeToShow = if (errorCodeReceived.isNullOrEmpty()) errStatus.receivedHTTPErrorCode else errorCodeReceived
                LoginModelLogicResult(loginDomainState, errorsMessage, errorCodeToShow, errStatus.internalError)
            }
        }
    }

    /**
     * Sends a login with only the pid; when the reply is a REDIRECT, the repository is pointed at
     * the returned URL, and all other outcomes are ignored here.
     */
    internal suspend fun doRedirect(pid: String?) {
        val loginResult = doLogin(pid)
        when (val errStatus = loginResult.requestStatus) {
            is RequestStatus.ERROR -> {
                val data = loginResult.data
                when (errStatus.internalError) {
                     InternalErrorResult.REDIRECT -> {
                        data?.redirectUrl?.let { repository.redirect(it) }
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * Moves to SUCCESS, the final state reached after login or terms acceptance.
     */
    internal suspend fun createProfileIfNeeded(): LoginModelLogicResult {
        repository.getLoginStoredData()
        loginDomainState = LoginDomainState.SUCCESS
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Used for terms failures: always moves to ERROR and reports the server message, or
     * getErrorMessage when that message is blank.
     */
    private fun handleErrorStatus(errStatus: RequestStatus.ERROR): LoginModelLogicResult {
        loginDomainState = LoginDomainState.ERROR(null)
        val errsMessage = if (errStatus.message.isBlank()) getErrorMessage(errStatus.internalError) else errStatus.message
        return LoginModelLogicResult(loginDomainState, errsMessage, errStatus.receivedServerErrorCode, errStatus.internalError)
    }

    /**
     * Unwraps one level of REQUEST or REDIRECTING to give the screen the user acted from; any
     * other state is returned as is. Example: REQUEST(CREDENTIALS_US_PSW) yields that
     * CREDENTIALS_US_PSW object, while REQUEST(REDIRECTING(x)) yields the REDIRECTING.
     */
    private fun getPreviousLoginDomainState(): LoginDomainState {
        return (loginDomainState as? LoginDomainState.REQUEST)?.previousState
                ?: (loginDomainState as? LoginDomainState.REDIRECTING)?.previousState ?: loginDomainState
    }

    /**
     * Called when a spam block ends. It clears the error block in place on the states that can
     * hold one, so the same object stays current; other states, REQUEST wrappers included, are
     * left untouched.
     */
    fun finishSpamBlock() : LoginModelLogicResult {
        when (val loginState = loginDomainState) {
            is LoginDomainState.ERROR -> {
                loginState.loginStateErrorBlock = null
                loginDomainState = loginState
            }
            is LoginDomainState.CREDENTIALS_LINK -> {
                loginState.loginStateErrorBlock = null
                loginDomainState = loginState
            }
            is LoginDomainState.CREDENTIALS_US_PSW -> {
                loginState.loginStateErrorBlock = null
                loginDomainState = loginState
            }
            is LoginDomainState.PROVIDER -> {
                loginState.loginStateErrorBlock = null
                loginDomainState = loginState
            }
            is LoginDomainState.SECURITY_CODE -> {
                loginState.loginStateErrorBlock = null
                loginDomainState = loginState
            }
            else -> {
            }
        }
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Back navigation: credential, security-code and registration screens go back to
     * credential-type selection. PROVIDER and credential-type selection go to THEME_SELECT on
     * first launch. Credential-type selection returns to PROVIDER, resetting the redirect, when
     * isNoraGo() is true, and every other case keeps the current state.
     */
    fun backToPreviousState(): LoginModelLogicResult {
        val prevState = loginDomainState
        loginDomainState = when (prevState) {
            is LoginDomainState.IN_APP_REGISTRATION,
            is LoginDomainState.CREDENTIALS_US_PSW,
            is LoginDomainState.CREDENTIALS_LINK,
            is LoginDomainState.SECURITY_CODE -> {
                LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
            }
            is LoginDomainState.PROVIDER -> {
                if (isFirstAppLaunch()) {
                    LoginDomainState.THEME_SELECT
                } else {
                    prevState
                }
            }
            is LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                if (loginSystemProvider.isNoraGo()) {
                    repository.resetRedirect()
                    LoginDomainState.PROVIDER(null, isFirstAppLaunch())
                } else {
                    if (isFirstAppLaunch()) {
                        LoginDomainState.THEME_SELECT
                    } else {
                        prevState
                    }
                }
            }
            else -> {
                prevState
            }
        }
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Call before a network request so login and its error branches can see which screen the
     * request came from; each call adds one more wrapper.
     */
    fun changeStateToRequest(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.REQUEST(loginDomainState)
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Opens link-code entry with no error block.
     */
    fun changeStateToLincCode(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_LINK(loginStateErrorBlock = null)
        return LoginModelLogicResult(loginDomainState)
    }

    fun changeStateToUserPsw(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_US_PSW(loginStateErrorBlock = null)
        return LoginModelLogicResult(loginDomainState)
    }

    fun changeStateToInAppRegistration(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.IN_APP_REGISTRATION
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * showBackButton is true on first launch or when isNoraGo() is true.
     */
    fun changeStateToSelectCredential(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.CREDENTIALS_TYPE_SELECTION(isFirstAppLaunch() || loginSystemProvider.isNoraGo())
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Opens an empty code screen with no saved credentials, so sendSecurityCode from here sends
     * only the code; the result also carries the LOGIN_SECURITY_CODE error and its message.
     */
    fun changeStateToSecurityCode(): LoginModelLogicResult {
        loginDomainState = LoginDomainState.SECURITY_CODE(null, null, null, null, null)
        return LoginModelLogicResult(loginDomainState, getErrorMessage(InternalErrorResult.LOGIN_SECURITY_CODE), null, InternalErrorResult.LOGIN_SECURITY_CODE)
    }

    /**
     * Clears any redirect before returning to provider entry, as backToPreviousState does.
     */
    fun changeStateToPid(): LoginModelLogicResult {
        repository.resetRedirect()
        loginDomainState = LoginDomainState.PROVIDER(null, isFirstAppLaunch())
        return LoginModelLogicResult(loginDomainState)
    }

    /**
     * Reads the state without changing it.
     */
    val currentState: LoginModelLogicResult
        get() = LoginModelLogicResult(loginDomainState)
    /**
     * Checks the repository's stored account record; login uses it to decide whether to ask for
     * credentials.
     */
    private fun isStoredLoginDataEmpty(): Boolean {
        val storedData = repository.getLoginStoredData()
        return storedData.isEmpty()
    }

    /**
     * Registers a subscriber, with the device type chosen the same way as in doLogin; success
     * moves to the username/password screen. Listed errors move to ERROR, while unlisted ones keep
     * the current state; the message and code are chosen as in login.
     */
    suspend fun createSubscriber(subscriber: Subscriber?): LoginModelLogicResult {
        val deviceType = if (coreSystemProvider.isDeviceTVBox()) DEVICE_TYPE_STB else DEVICE_TYPE_MOBILE
        var createSubscriberResult = repository.createSubscriber(deviceType, subscriber)
        return when (val errStatus = createSubscriberResult.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginDomainState = LoginDomainState.CREDENTIALS_US_PSW(loginStateErrorBlock = null) as LoginDomainState
                LoginModelLogicResult(loginDomainState)
            }
            is RequestStatus.ERROR -> {
                val data = createSubscriberResult.data
                when ((createSubscriberResult.requestStatus as RequestStatus.ERROR).internalError) {
                    InternalErrorResult.DEVICE_ASSIGNED_TO_ANOTHER_SUBSCRIBER,
                    InternalErrorResult.DEVICE_REDIRECT_FAILED,
                    InternalErrorResult.TOA_ERROR,
                    InternalErrorResult.COMMON_HTTP_ERROR,
                    InternalErrorResult.ALREADY_HAVE_MAX_DEVICES,
                    InternalErrorResult.API_IS_BLOCKED,
                    InternalErrorResult.DEVICE_IS_ALREADY_ASSYGNING,
                    InternalErrorResult.DEVICE_WAS_SUCCESSFULLY_ASSIGNED,
                    InternalErrorResult.HARD_LOGOUT,
                    InternalErrorResult.INVALID_REQUEST_CODE,
                    InternalErrorResult.INTERNAL_SERVER_ERROR,
                    InternalErrorResult.NO_INTERNET_CONNECTION,
                    InternalErrorResult.NO_ALLOWED_IP_ADDRESS,
                    InternalErrorResult.NETWORK_EXCEPTION,
                    InternalErrorResult.PACKAGE_NOT_ALLOWED,
                    InternalErrorResult.PREVIOUS_SUBSCRIPTION_HAS_NOT_EXPIRED,
                    InternalErrorResult.PLATFORM_NOT_ALLOWED,
                    InternalErrorResult.SOCKET_TIME_OUT,
                    InternalErrorResult.UPDATING_SERVER,
                    InternalErrorResult.UNKNOWN -> {
                        loginDomainState = LoginDomainState.ERROR(null)
                    }

                    // Validation and platform errors from registration also end in ERROR, like the
                    // general failures above.
                    InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_UNIQUE,
                    InternalErrorResult.SUBSCRIPTION_IS_NOT_ACTIVE,
                    InternalErrorResult.SUBSCRIBER_EMAIL_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_FIRST_NAME_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_LAST_NAME_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_PHONE_NUMBER_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_ADDRESS_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_CITY_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_ZIP_CODE_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_COUNTRY_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_TIME_ZONE_IS_NOT_VALID,
                    InternalErrorResult.SUBSCRIBER_STATE_IS_NOT_VALID,
                    InternalErrorResult.UNSUPPORTED_PLATFORM,
                    InternalErrorResult.UNKNOWN_PROVIDER_HOSTNAME -> {
                        loginDomainState = LoginDomainState.ERROR(null)
                    }
                    else -> {
                    }
                }
                val errorsMessage = if (errStatus.message.isBlank()) getErrorMessage(errStatus.internalError) else errStatus.message
                val errorCodeReceived = errStatus.receivedServerErrorCode
                val errorCodeToShow = if (errorCodeReceived.isNullOrEmpty()) errStatus.receivedHTTPErrorCode else errorCodeReceived
                LoginModelLogicResult(loginDomainState, errorsMessage, errorCodeToShow, errStatus.internalError)
            }
        }
    }

    /**
     * Returns null for every error, so when the server message is blank the result carries no
     * message.
     */
    private fun getErrorMessage(internalError: InternalErrorResult?): String? {
        return null
    }

}
