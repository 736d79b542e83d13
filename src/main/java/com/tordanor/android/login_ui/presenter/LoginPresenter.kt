/*
 * Declares the contract between the login screens and their presenter. Views call Unit-returning
 * action methods for the login modes, profiles, spam blocking and terms acceptance, then observe
 * four LiveData streams for the outcomes. initData takes the caller's CoroutineScope. Read-only
 * properties expose device identifiers, logo resources and the current LoginDomainState.
 */
package com.tordanor.android.login_ui.presenter

import androidx.lifecycle.LiveData
import com.tordanor.android.base_core.domain.InfoMassage
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.presentation.mobile.InfoMessageType
import kotlinx.coroutines.CoroutineScope

interface LoginPresenter {
    val applicationId: String

    fun initData(viewModelScope: CoroutineScope)

    fun beginState(items: NavigationItems?)

    fun loginWithPid(pid: String)
    fun loginUsrPsw(userName: String, password: String)
    fun loginLinkCode(linkCode: String)
    fun loginSimple()

    fun getCountries()

    fun selectTheme()

    fun loadProfiles()

    fun selectLincCodeState()
    fun selectUserPswLayoutState()
    fun selectInAppRegistration()
    fun setupLoginProfileBlock(profileList: List<Profile>)

    /**
     * All four parameters default to null, so a caller passes only the fields its current form
     * collects; how the filled combination is handled is left to the implementation.
     */
    fun submitBtn(
        pid: String? = null,
        userName: String? = null,
        password: String? = null,
        linkCode: String? = null
    )

    /**
     * Login actions return Unit, so their LoginModelLogicResult outcomes reach the view only
     * through this stream.
     */
    fun linkLoginLiveData(): LiveData<LoginModelLogicResult>
    fun linkProfilesLiveData(): LiveData<List<Profile>>
    fun linkInfoMessagesLiveData(): LiveData<InfoMassage<InfoMessageType>>
    /**
     * getCountries returns Unit; its result arrives through this stream.
     */
    fun linkCountriesLiveData(): LiveData<HashMap<String, String>>

    fun activateProfile(profile: Profile)
    fun addProfileLiveData(profile: Profile)
    fun createProfile(profileName: String)
    fun clearLoginProfilesLiveData()
    fun checkValidationError(validationErrorMessage: String)

    fun sendSecurityCode(securityCode: String?)
    fun finishSpamBlocking()
    fun spamBlockOnFinished()

    fun backStateNavigation()
    fun clearLoginStoredData()

    fun createSubscriber(subscriber: Subscriber)

    fun acceptTOA()
    fun cancelTOA()

    val accountNumber: String
    val serialNumber: String
    fun getPID(): String

    val applicationLogoID: Int
    val applicationLogoIDForDarkTheme: Int
    val appPackageLogoUrl: String
    fun isNoraGo(): Boolean
    fun getExternalIPForDebug(): String
    fun getLoginState(): LoginModel.LoginDomainState?

}
