/*
 * Wraps one stateful LoginModel and turns the outcome of each login, terms acceptance, security
 * code or state change into a DataResult for callers. Login-style calls pass the model's
 * LoginModelLogicResult through checkOnError, which maps an ERROR domain state into
 * DataResult.error carrying the code, error type, spam-block time and announcement. A thrown
 * exception becomes a plain error with no result payload. State-switch calls always return success
 * with whatever result the model produced. Profile, country and device-data calls go straight to
 * LoginRepository or the system providers and never touch the model. Because the model keeps its
 * login state between calls, the order in which callers invoke these methods decides which
 * credentials later login calls forward.
 */
package com.tordanor.android.login_core

import com.tordanor.android.base_core.LauncherUtils
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import java.util.HashMap
import javax.inject.Inject
import kotlinx.coroutines.CancellationException

/**
 * The same repository and provider instances are handed to the LoginModel below, so the model and
 * the direct repository calls in this class work on shared storage.
 */
class LoginUseCase @Inject constructor(
    private var repository: LoginRepository,
    val loginSystemProvider: LoginSystemProvider,
    val coreSystemProvider: SystemProvider
) {
    /**
     * Built once per use case and never reassigned, so every method here reads and advances the
     * same login state, and a new LoginUseCase starts from the model's initial state.
     */
    private var loginModel: LoginModel = LoginModel(
        repository,
        loginSystemProvider,
        coreSystemProvider
    )

    /**
     * Calls login() with no arguments, so the model works only from the data it already holds.
     */
    suspend fun loginSimple(): DataResult<LoginModelLogicResult> {
        try {
            // SPA210 devices wait for a network connection before logging in
            if (MagicDevicesUtils.isTordanorSPA210()) {
                // Suspends here until coreSystemProvider reports a connection, so the login
                // request is never sent before that.
                LauncherUtils.delayWhileNoConnection(coreSystemProvider)
            }
            return checkOnError(loginModel.login())
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Thrown exceptions give an error with a null result payload, so callers get no
            // LoginModelLogicResult and no spam-block time, unlike errors the model reports
            // through its state.
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun loginWithPidUseCase(pid: String?): DataResult<LoginModelLogicResult> {
        try {
            // Only the pid is supplied; the other credential parameters keep login's defaults.
            return checkOnError(loginModel.login(pid))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun loginWithUsrPswUseCase(
        userName: String?,
        password: String?
    ): DataResult<LoginModelLogicResult> {
        try {
            // Named arguments pass only user name and password and leave pid and link code at
            // login's defaults.
            return checkOnError(loginModel.login(validUserName = userName, validPassword = password))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun loginWithLinkCodeUseCase(linkCode: String?): DataResult<LoginModelLogicResult> {
        try {
            // Only the link code is forwarded, by name, so positional order in login does not
            // matter here.
            return checkOnError(loginModel.login(validLinkCode = linkCode))
        } catch (e: java.lang.Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    /**
     * Chooses which arguments reach the model from its current state, so values unrelated to the
     * active credential screen are dropped; for example, in CREDENTIALS_LINK with userName "a" and
     * linkCode "123", only pid and "123" are sent.
     */
    suspend fun login(
        pid: String?,
        userName: String?,
        password: String?,
        linkCode: String?
    ): DataResult<LoginModelLogicResult> {
        try {
            val loginModelDomainResultDTO = checkOnError(
                when (val loginDomainInnerState = loginModel.loginDomainState) {
                    // While a request is pending, the credentials follow the state that preceded it
                    is LoginModel.LoginDomainState.REQUEST -> {
                        // REQUEST keeps the state that was active when the request began, so a
                        // call made while one is pending still uses that screen's credential kind.
                        val stateBeforeRequest = loginDomainInnerState.previousState
                        if (stateBeforeRequest is LoginModel.LoginDomainState.CREDENTIALS_LINK) {
                            loginModel.login(valPid = pid, validLinkCode = linkCode)
                        } else if (stateBeforeRequest is LoginModel.LoginDomainState.CREDENTIALS_US_PSW) {
                            loginModel.login(pid, userName, password)
                        } else {
                            // With no credential screen before the request, all four values go
                            // through and the model decides which to use.
                            loginModel.login(pid, userName, password, linkCode)
                        }
                    }
                    is LoginModel.LoginDomainState.CREDENTIALS_LINK -> {
                        loginModel.login(valPid = pid, validLinkCode = linkCode)
                    }
                    is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> {
                        loginModel.login(pid, userName, password)
                    }
                    else -> {
                        // Any other state, including none of the credential screens, forwards
                        // every value unchanged.
                        loginModel.login(pid, userName, password, linkCode)
                    }
                }
            )
            return loginModelDomainResultDTO
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun acceptTOA(): DataResult<LoginModelLogicResult> {
        try {
            // Accepting the terms goes through the same error mapping as a login, so a refusal
            // from the model arrives as DataResult.error.
            return checkOnError(loginModel.acceptTOA())
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun sendSecurityCode(securityCode: String?): DataResult<LoginModelLogicResult> {
        try {
            // A null code is passed on as is; any check on it is left to the model.
            return checkOnError(loginModel.sendSecurityCode(securityCode))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    fun backStateNavigation(): DataResult<LoginModelLogicResult> {
        // Always wrapped as success, since navigation results skip checkOnError even if the model
        // is in an error state.
        return DataResult.success(loginModel.backToPreviousState())
    }

    fun finishSpamBlock(): DataResult<LoginModelLogicResult> {
        // Same model call as spamBlockOnFinished below; both return success with the model's new
        // result.
        val loginModelDomainResultDTO = loginModel.finishSpamBlock()
        return DataResult.success(loginModelDomainResultDTO)
    }

    fun changeStateToRequest(): DataResult<LoginModelLogicResult> {
        // Moves the model into its REQUEST state, which login above then reads to decide which
        // credentials to forward.
        val loginModelDomainResultDTO = loginModel.changeStateToRequest()
        return DataResult.success(loginModelDomainResultDTO)
    }

    fun selectLincCodeState(): DataResult<LoginModelLogicResult> {
        val loginModelDomainResultDTO = loginModel.changeStateToLincCode()
        return DataResult.success(loginModelDomainResultDTO)
    }

    suspend fun setBeginState(beginState: NavigationItems?): DataResult<LoginModelLogicResult> {
        SPlog.d("LoginUseCase", "login ->$beginState")
        // A null begin state leaves the model untouched and just reports its current result.
        return if (beginState == null) {
            val model = loginModel.currentState
            DataResult.success(model)
        } else {
            // The else branch returns the current state for any item not listed, so new
            // NavigationItems values fall through without changing the model.
            @Suppress("NON_EXHAUSTIVE_WHEN") when (beginState) {
                // Both items run the full loginSimple, including the connection wait, while the
                // other listed items only switch the model's state.
                NavigationItems.LOGIN_BEGIN, NavigationItems.LOGIN -> {
                    loginSimple()
                }
                NavigationItems.LOGIN_CHANGE_PID -> {
                    val aloginModel = loginModel.changeStateToPid()
                    DataResult.success(aloginModel)
                }
                NavigationItems.LOGIN_SELECT_CREDENTIAL -> {
                    val aloginModel = loginModel.changeStateToSelectCredential()
                    DataResult.success(aloginModel)
                }
                NavigationItems.LOGIN_SECURITY_CODE -> {
                    val aloginModel = loginModel.changeStateToSecurityCode()
                    DataResult.success(aloginModel)
                }
                else -> {
                    val aloginModel = loginModel.currentState
                    DataResult.success(aloginModel)
                }

            }
        }
    }

    fun currentState(): DataResult<LoginModelLogicResult> {
        return DataResult.success(loginModel.currentState)
    }

    fun selectUserPswState(): DataResult<LoginModelLogicResult> {
        val loginModelDomainResultDTO = loginModel.changeStateToUserPsw()
        return DataResult.success(loginModelDomainResultDTO)
    }

    fun selectInAppRegistration(): DataResult<LoginModelLogicResult> {
        val loginModelDomainResultDTO = loginModel.changeStateToInAppRegistration()
        return DataResult.success(loginModelDomainResultDTO)
    }

    /**
     * Failure is judged only by the result's domain state, not by its code; any non-ERROR state,
     * whatever its code, is returned as success with the same result object.
     */
    private fun checkOnError(loginModelResultDTO: LoginModelLogicResult): DataResult<LoginModelLogicResult> {
        SPlog.d("ERROR", " loginModelResultDTO ${loginModelResultDTO.code}")
        return if (loginModelResultDTO.loginDomainState is LoginModel.LoginDomainState.ERROR)
            DataResult.error(
                message = loginModelResultDTO.errorMessage,
                loginModelDomainResultDTO = loginModelResultDTO,
                code = loginModelResultDTO.code,
                errorType = loginModelResultDTO.loginErrorType,
                spamBlockTime = (loginModelResultDTO.loginDomainState as? LoginModel.LoginDomainState.ERROR)?.loginStateErrorBlock?.spamBlockTime,
                announcement = (loginModelResultDTO.loginDomainState as? LoginModel.LoginDomainState.ERROR)?.announcement
            )
        else
            DataResult.success(loginModelResultDTO)
    }

    //Profile//
    private fun checkOnCreateProfileError(loginModelResultDTO: LoginModelLogicResult): DataResult<LoginModelLogicResult> {
        // Same mapping as checkOnError, used for subscriber creation; its direct cast runs only
        // after the is-check has matched ERROR.
        SPlog.d("ERROR", " loginModelResultDTO ${loginModelResultDTO.code}")
        return if (loginModelResultDTO.loginDomainState is LoginModel.LoginDomainState.ERROR)
            DataResult.error(
                message = loginModelResultDTO.errorMessage,
                loginModelDomainResultDTO = loginModelResultDTO,
                code = loginModelResultDTO.code,
                errorType = loginModelResultDTO.loginErrorType,
                spamBlockTime = (loginModelResultDTO.loginDomainState as LoginModel.LoginDomainState.ERROR).loginStateErrorBlock?.spamBlockTime,
                announcement = (loginModelResultDTO.loginDomainState as? LoginModel.LoginDomainState.ERROR)?.announcement
            )
        else
            DataResult.success(loginModelResultDTO)
    }

    /**
     * When isNoraGo() is true the flow starts at the PID screen, otherwise at credential
     * selection; both paths return success.
     */
    fun selectTheme() = if (loginSystemProvider.isNoraGo()) {
        DataResult.success(loginModel.changeStateToPid())
    } else {
        DataResult.success(loginModel.changeStateToSelectCredential())
    }

    fun getApplicationLogoID() = loginSystemProvider.getAppLogoID()

    fun getApplicationLogoIDForDarkTheme() = loginSystemProvider.getAppLogoIDForDarkTheme()

    suspend fun loadProfiles(): DataResult<List<Profile>> {
        try {
            // Repository results pass through unchanged; only thrown exceptions are turned into
            // errors.
            return repository.loadProfiles()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun activateProfile(profileId: String?): DataResult<String> {
        try {
            return repository.activateProfile(profileId)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    suspend fun createProfile(profileName: String?): DataResult<Profile> {
        try {
            return repository.createProfile(profileName)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }

    fun setDefaultProfileId(defaultProfileId: String) {
        repository.setDefaultProfileId(defaultProfileId)
    }

    fun setDefaultProfileName(defaultProfileName: String) {
        repository.setDefaultProfileName(defaultProfileName)
    }

    fun getSerialNumber(): String {
        // The stored serial number wins; an empty stored value falls back to the one from
        // loginSystemProvider.
        var serialNumber = repository.getLoginStoredSystemData().serialNumber
        if (serialNumber.isEmpty()) {
            serialNumber = loginSystemProvider.getLoginSystemData().serialNumber
        }
        return serialNumber
    }

    fun getAccountNumber() = repository.getLoginStoredData().accountNumber

    fun getAppPackageLogoUrl() = coreSystemProvider.getPackageAppIconUrl()

    fun getApplicationId() = coreSystemProvider.getApplicationID()

    fun spamBlockOnFinished(): DataResult<LoginModelLogicResult> {
        val loginModelDomainResultDTO = loginModel.finishSpamBlock()
        return DataResult.success(loginModelDomainResultDTO)
    }

    fun isFirstAppLaunch() = repository.isFirstAppLaunch()

    fun discardFirstAppLaunch() {
        repository.discardFirstAppLaunch()
    }

    fun getPID() = repository.getPid()

    fun clearLoginStoredData() {
        repository.clearLoginStoredData()
    }

    fun getExternalIP() = coreSystemProvider.getExternalIP()

    suspend fun getCountries(): DataResult<HashMap<String, String>> {
        // The client string sent to the country lookup depends on device type, "stb" for TV boxes
        // and "android" otherwise; exceptions here are not caught and reach the caller.
        val client = if (coreSystemProvider.isDeviceTVBox()) "stb" else "android"
        return repository.getCountries(client)
    }

    suspend fun createSubscriber(
        subscriber: Subscriber?
    ): DataResult<LoginModelLogicResult> {
        try {
            // The subscriber, possibly null, goes to the model, and an ERROR state in its result
            // becomes DataResult.error with the model's code and message.
            return checkOnCreateProfileError(
                loginModelResultDTO =
                loginModel.createSubscriber(subscriber)
            )
        } catch (e: java.lang.Exception) {
            if (e is CancellationException) throw e
            return DataResult.error(e.message, null, e)
        }
    }
}
