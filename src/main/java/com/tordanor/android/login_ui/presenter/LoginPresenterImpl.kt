/*
 * Turns login use-case results into LiveData streams that the login screen observes. Successful
 * login states go to loginLiveData, and failures go to the shared ErrorProcessing streams.
 * Profiles, countries and info messages each have their own stream. Most user actions first post
 * the use case's request state straight away, then run the real call in the coroutine scope handed
 * over by initData and post its result when it returns. initData must therefore run before any
 * method that launches, because scope is lateinit.
 */
package com.tordanor.android.login_ui.presenter

import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InfoMassage
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.presentation.mobile.InfoMessageType
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginPresenterImpl @Inject constructor(internal var loginUseCase: LoginUseCase, private var errorProcessing: ErrorProcessing) : LoginPresenter {

    /**
     * Set only by initData; any launching method called earlier throws because the property is
     * still uninitialized.
     */
    private lateinit var scope: CoroutineScope

    private val loginLiveData: SingleLiveData<LoginModelLogicResult> = SingleLiveData<LoginModelLogicResult>()
    /**
     * Unlike the other streams this is a plain MutableLiveData, so it keeps the current profile
     * list that addProfileLiveData reads back and extends.
     */
    private val profilesLiveData: MutableLiveData<List<Profile>> = MutableLiveData<List<Profile>>()
    private var countriesLiveData: SingleLiveData<HashMap<String, String>> = SingleLiveData()
    private var infoMessagesLiveData: SingleLiveData<InfoMassage<InfoMessageType>> = SingleLiveData()

    /**
     * Routes every login result: SUCCESS posts its data to the screen, and ERROR posts the whole
     * DataResult to the shared error stream. Any other status is posted nowhere. postValue is used
     * so callers may run on any thread.
     */
    internal fun updateViewModelState(loginData: DataResult<LoginModelLogicResult>) {
        SPlog.d("Navigation", "updateViewModelState $loginData")
        when (loginData.requestStatus) {
            is RequestStatus.SUCCESS -> {
                loginLiveData.postValue(loginData.data)
            }

            is RequestStatus.ERROR -> {
                errorProcessing.errorDataForPost.postValue(loginData)
            }
        }
    }

    override fun getLoginState(): LoginModel.LoginDomainState? {
        return loginUseCase.currentState().data?.loginDomainState
    }

    /**
     * Shows a client-side validation message by editing the use case's current state object in
     * place. It sets the message, drops any server code and clears the error block of the active
     * input state, then posts that same object again.
     */
    override fun checkValidationError(validationErrorMessage: String) {
        val dataResult = loginUseCase.currentState()
        dataResult.data?.errorMessage = validationErrorMessage
        dataResult.data?.code = null

        // Clear the error block of whichever input state is currently shown
        when {
            dataResult.data?.loginDomainState is LoginModel.LoginDomainState.PROVIDER ->
                (dataResult.data?.loginDomainState as? LoginModel.LoginDomainState.PROVIDER)?.loginStateErrorBlock = null
            dataResult.data?.loginDomainState is LoginModel.LoginDomainState.CREDENTIALS_US_PSW ->
                (dataResult.data?.loginDomainState as? LoginModel.LoginDomainState.CREDENTIALS_US_PSW)?.loginStateErrorBlock = null
            dataResult.data?.loginDomainState is LoginModel.LoginDomainState.CREDENTIALS_LINK ->
                (dataResult.data?.loginDomainState as? LoginModel.LoginDomainState.CREDENTIALS_LINK)?.loginStateErrorBlock = null
        }
        updateViewModelState(dataResult)
    }

    /**
     * When navigation items are given, the request state is posted before the lookup so the screen
     * can show progress. With null items the current state is fetched without that step.
     */
    override fun beginState(items: NavigationItems?) {
        SPlog.d("Navigation", "beginState")
        if (items != null) updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val responseResult = try {
                loginUseCase.setBeginState(items)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@launch
            }
            updateViewModelState(responseResult)
        }
    }

    /**
     * Follows the common action pattern: post the request state synchronously, then post the
     * outcome of the suspended login call on the Main dispatcher.
     */
    override fun loginSimple() {
        SPlog.d("Navigation", "loginSimple")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val responseResult = try {
                loginUseCase.loginSimple()
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@launch
            }
            updateViewModelState(responseResult)
        }
    }

    override fun loginWithPid(pid: String) {
        SPlog.d("Navigation", "loginWithPid ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val result = try {
                loginUseCase.loginWithPidUseCase(pid)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return@launch
            }
            updateViewModelState(result)
        }
    }

    /**
     * No try/catch here, unlike the PID and simple logins, so an exception from the use case goes
     * to the scope's handling instead of being swallowed.
     */
    override fun loginUsrPsw(userName: String, password: String) {
        SPlog.d("Navigation", "loginUsrPsw ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            updateViewModelState(loginUseCase.loginWithUsrPswUseCase(userName, password))
        }
    }

    override fun loginLinkCode(linkCode: String) {
        SPlog.d("Navigation", "loginLinkCode ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            updateViewModelState(loginUseCase.loginWithLinkCodeUseCase(linkCode))
        }
    }

    /**
     * The first-launch flag is discarded before anything else, so the flag is dropped on any
     * submit whatever the outcome. All four inputs are passed as they are, and a null value means
     * that field was not supplied.
     */
    override fun submitBtn(pid: String?, userName: String?, password: String?, linkCode: String?) {
        SPlog.d("Navigation", "submitBtn ")
        loginUseCase.discardFirstAppLaunch()
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            updateViewModelState(loginUseCase.login(pid, userName, password, linkCode))
        }
    }

    override fun initData(viewModelScope: CoroutineScope) {
        SPlog.d("Navigation", "initData ")
        this.scope = viewModelScope
    }

    /**
     * These state switches are synchronous: the use case returns the new state directly, and it is
     * posted without a coroutine or request state.
     */
    override fun backStateNavigation() {
        updateViewModelState(loginUseCase.backStateNavigation())
    }

    override fun finishSpamBlocking() {
        updateViewModelState(loginUseCase.finishSpamBlock())
    }

    override fun selectTheme() {
        updateViewModelState(loginUseCase.selectTheme())
    }

    /**
     * A null security code is passed on unchanged; any check is left to the use case.
     */
    override fun sendSecurityCode(securityCode: String?) {
        SPlog.d("Navigation", "sendSecurityCode ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            val result = loginUseCase.sendSecurityCode(securityCode)
            updateViewModelState(result)
        }
    }

    override fun acceptTOA() {
        SPlog.d("Navigation", "acceptTOA ")
        updateViewModelState(loginUseCase.changeStateToRequest())
        scope.launch(Dispatchers.Main) {
            updateViewModelState(loginUseCase.acceptTOA())
        }
    }

    override fun cancelTOA() {
        TODO("not implemented")
    }

    override fun selectUserPswLayoutState() {
        updateViewModelState(loginUseCase.selectUserPswState())
    }

    override fun selectLincCodeState() {
        updateViewModelState(loginUseCase.selectLincCodeState())
    }

    override fun selectInAppRegistration() {
        updateViewModelState(loginUseCase.selectInAppRegistration())
    }

    override fun linkLoginLiveData(): SingleLiveData<LoginModelLogicResult> = loginLiveData
    override fun linkProfilesLiveData(): MutableLiveData<List<Profile>> = profilesLiveData
    override fun linkCountriesLiveData(): SingleLiveData<HashMap<String, String>> = countriesLiveData
    override fun linkInfoMessagesLiveData(): SingleLiveData<InfoMassage<InfoMessageType>> = infoMessagesLiveData

    override val applicationLogoID: Int
        get() = loginUseCase.getApplicationLogoID()

    override val appPackageLogoUrl: String
        get() = loginUseCase.getAppPackageLogoUrl() ?: ""

    override val applicationLogoIDForDarkTheme: Int
        get() = loginUseCase.getApplicationLogoIDForDarkTheme()

    override fun setupLoginProfileBlock(profileList: List<Profile>) {
        profilesLiveData.postValue(profileList)
    }

    /**
     * Launched on the scope's own dispatcher rather than Main. On success the data is assumed to
     * be non-null, and the list replaces the whole profile stream.
     */
    override fun loadProfiles() {
        SPlog.d("Navigation", "loadProfiles")
        scope.launch {
            val profileListResult = loginUseCase.loadProfiles()
            if (profileListResult.requestStatus == RequestStatus.SUCCESS) {
                setupLoginProfileBlock(profileListResult.data!!)
            } else {
                errorProcessing.errorDataForPost.postValue(profileListResult)
            }
        }
    }

    /**
     * The default profile id and name are saved before activation runs, so they stay saved even
     * when activation then fails.
     */
    override fun activateProfile(profile: Profile) {
        SPlog.d("Navigation", "activateProfile")
        scope.launch {
            loginUseCase.setDefaultProfileId(profile.id)
            loginUseCase.setDefaultProfileName(profile.name)
            val profileLoaded = loginUseCase.activateProfile(profile.id)
            // On success the current state object is changed in place to PROFILE_SELECTED and
            // posted again, so the screen moves on through the normal login stream.
            val data = loginUseCase.currentState()
            if (profileLoaded.requestStatus == RequestStatus.SUCCESS) {
                data.data?.loginDomainState = LoginModel.LoginDomainState.PROFILE_SELECTED
                updateViewModelState(data)
            } else {
                errorProcessing.errorDataForPost.postValue(profileLoaded)
            }
        }
    }


    override fun createProfile(profileName: String) {
        SPlog.d("Navigation", "createProfile")
        scope.launch {
            // The new profile is built from the id the server returned plus the name the user
            // typed. It is appended to the list already shown rather than reloading all profiles.
            val profileResult = loginUseCase.createProfile(profileName)
            if (profileResult.requestStatus == RequestStatus.SUCCESS) {
                addProfileLiveData(Profile(profileResult.data!!.id, profileName))
            } else {
                errorProcessing.errorDataForPost.postValue(profileResult)
            }
        }
    }

    /**
     * Copies the current list into a new mutable list and appends, so observers get a fresh list
     * object. For example, a value of [A, B] with C added posts [A, B, C], while a null or empty
     * value posts just [C].
     */
    override fun addProfileLiveData(profile: Profile) {
        SPlog.d("Navigation", "addProfileLiveData")
        var profileLivData: MutableList<Profile> = mutableListOf()
        if (profilesLiveData.value != null && profilesLiveData.value?.isNotEmpty() == true) {
            val list: List<Profile> = profilesLiveData.value!!
            profileLivData.addAll(list)
        }
        profileLivData.add(profile)
        profilesLiveData.postValue(profileLivData)
    }

    override val accountNumber: String
        get() = loginUseCase.getAccountNumber() ?: ""

    override val serialNumber: String
        get() = loginUseCase.getSerialNumber()

    override val applicationId: String
        get() = loginUseCase.getApplicationId()

    override fun spamBlockOnFinished() {
        updateViewModelState(loginUseCase.spamBlockOnFinished())
    }

    override fun isNoraGo(): Boolean {
        return loginUseCase.loginSystemProvider.isNoraGo()
    }

    override fun getPID(): String {
        return loginUseCase.getPID() ?: ""
    }

    override fun clearLoginStoredData() {
        loginUseCase.clearLoginStoredData()
    }

    /**
     * This assigns the value directly instead of posting it, so LiveData requires the call to be
     * made on the main thread. Observers get null, not an empty list.
     */
    override fun clearLoginProfilesLiveData() {
        profilesLiveData.value = null
    }

    override fun getExternalIPForDebug(): String {
        return loginUseCase.getExternalIP() ?: ""
    }

    /**
     * Failures here go to createProfileErrorDataForPost, not the general login error stream. A
     * successful map is posted to countriesLiveData.
     */
    override fun getCountries() {
        scope.launch(Dispatchers.Main) {
            val toaData = loginUseCase.getCountries()
            if (toaData.requestStatus != RequestStatus.SUCCESS) {
                errorProcessing.createProfileErrorDataForPost.postValue(toaData)
                return@launch
            }

            countriesLiveData.postValue(toaData.data)
            SPlog.d("Countries", toaData.data?.keys.toString())
        }
    }

    /**
     * On success the returned state is posted first and then an info message carrying the
     * submitted subscriber. The screen can get both the navigation and the confirmation. Failures
     * use the same profile-creation error stream as getCountries.
     */
    override fun createSubscriber(subscriber: Subscriber) {
        scope.launch {
            val responseResult = loginUseCase.createSubscriber(subscriber)
            if (responseResult.requestStatus == RequestStatus.SUCCESS) {
                updateViewModelState(responseResult)
                infoMessagesLiveData.postValue(InfoMassage(InfoMessageType.SUBSCRIBER_CREATED, subscriber))
            } else {
                errorProcessing.createProfileErrorDataForPost.postValue(responseResult)
            }
        }
    }
}
