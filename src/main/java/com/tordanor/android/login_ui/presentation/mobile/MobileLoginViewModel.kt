/*
 * Adapts LoginPresenter for the mobile login screen: almost every method forwards straight to the
 * injected presenter, which holds the login state, stored data and the LiveData streams the UI
 * observes. The one method with its own logic, submitBtn, checks the entered fields against the
 * presenter's current LoginDomainState. It then either reports a localized message through
 * checkValidationError or passes all four values on to the presenter. initMainData gives the
 * presenter this ViewModel's coroutine scope, and the getters return the presenter's values as
 * they are at call time.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.PidBlackList
import com.tordanor.android.base_core.domain.InfoMassage
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presenter.LoginPresenter
import javax.inject.Inject

/**
 * The presenter is the only dependency and the ViewModel keeps no fields of its own, so each
 * result reflects the presenter's state when it is called.
 */
class MobileLoginViewModel @Inject constructor(
    private val loginPresenter: LoginPresenter
) : MobileBaseViewModel() {

    /**
     * viewModelScope is cancelled when this ViewModel is cleared, so any coroutines started in it
     * end with the ViewModel.
     */
    fun initMainData() {
        loginPresenter.initData(viewModelScope)
    }

    fun login() {
        loginPresenter.loginSimple()
    }

    /**
     * Observers of the returned LiveData receive whatever login results the presenter posts to it.
     */
    fun getLoginState(): LiveData<LoginModelLogicResult> {
        return loginPresenter.linkLoginLiveData()
    }

    fun selectTheme() {
        loginPresenter.selectTheme()
    }

    fun pressBackBtn() {
        loginPresenter.backStateNavigation()
    }

    fun selectInAppRegistration() {
        loginPresenter.selectInAppRegistration()
    }

    fun selectPinCodeType() {
        loginPresenter.selectLincCodeState()
    }

    fun selectUsrPswType() {
        loginPresenter.selectUserPswLayoutState()
    }

    fun getCurrentLoginState(): LoginModel.LoginDomainState? {
        return loginPresenter.getLoginState()
    }

    /**
     * A failed check goes through checkValidationError and stops the submit. Only when every check
     * passes does the presenter's submitBtn receive all four values, including ones the current
     * state does not use. For example, in CREDENTIALS_US_PSW with userName "user1" and password "
     * ", the username check passes, the blank password triggers the password message and nothing
     * is submitted.
     */
    fun submitBtn(context: Context, pid: String? = null, userName: String? = null, password: String? = null, linkCode: String? = null) {
        val isProvider = loginPresenter.getLoginState() is LoginModel.LoginDomainState.PROVIDER

        // In PROVIDER state only the pid is checked. A blank pid is reported before the black-list
        // lookup runs, so that lookup never sees a blank value, and String.format puts the
        // rejected pid into the message.
        if (isProvider) {
            if (pid.isNullOrBlank()) {
                loginPresenter.checkValidationError(context.resources.getString(R.string.login_not_valid_pid_message))
            } else if (PidBlackList.isPidInBlackList(loginPresenter.applicationId, pid)) {
                loginPresenter.checkValidationError(String.format(context.resources.getString(R.string.error_pid_in_black_list), pid))
            } else {
                loginPresenter.submitBtn(pid, userName, password, linkCode)
            }
        } else {
            // Each check also tests the current state, so a field is only required in the layout
            // that uses it: in CREDENTIALS_LINK a null userName skips straight to the link-code
            // check. States other than the two credential ones fall through to submission
            // unchecked.
            if (userName.isNullOrBlank() && loginPresenter.getLoginState() is LoginModel.LoginDomainState.CREDENTIALS_US_PSW) {
                loginPresenter.checkValidationError(context.resources.getString(R.string.login_not_valid_username_message))
            } else if (password.isNullOrBlank() && loginPresenter.getLoginState() is LoginModel.LoginDomainState.CREDENTIALS_US_PSW) {
                loginPresenter.checkValidationError(context.resources.getString(R.string.login_not_valid_password_message))
            } else if (linkCode.isNullOrBlank() && loginPresenter.getLoginState() is LoginModel.LoginDomainState.CREDENTIALS_LINK) {
                loginPresenter.checkValidationError(context.resources.getString(R.string.login_not_valid_linkcode_message))
            } else {
                loginPresenter.submitBtn(pid, userName, password, linkCode)
            }
        }

    }

    fun getApplicationLogoID(): Int {
        return loginPresenter.applicationLogoID
    }

    fun getApplicationLogoIDForDarkTheme(): Int {
        return loginPresenter.applicationLogoIDForDarkTheme
    }

    fun submitToa() {
        loginPresenter.acceptTOA()
    }

    fun sendSecurityCode(code: String?) {
        loginPresenter.sendSecurityCode(code)
    }

    fun beginState(beginState: NavigationItems?) {
        loginPresenter.beginState(beginState)
    }

    fun loadProfiles() {
        loginPresenter.loadProfiles()
    }

    fun sendCreateAccount(subscriber: Subscriber) {
        loginPresenter.createSubscriber(subscriber)
    }

    fun getProfilesLiveData(): LiveData<List<Profile>> {
        return loginPresenter.linkProfilesLiveData()
    }

    fun getCountriesLiveData(): LiveData<HashMap<String, String>> {
        return loginPresenter.linkCountriesLiveData()
    }

    fun getInfoMessagesLiveData(): LiveData<InfoMassage<InfoMessageType>> {
        return loginPresenter.linkInfoMessagesLiveData()
    }

    fun activateProfile(profile: Profile) {
        loginPresenter.activateProfile(profile)
    }

    fun createProfile(profileName: String) {
        loginPresenter.createProfile(profileName)
    }

    fun getAppPackageLogoUrl(): String {
        return loginPresenter.appPackageLogoUrl
    }

    fun isNoraGo(): Boolean {
        return loginPresenter.isNoraGo()
    }

    fun getSerialNumber(): String {
        return loginPresenter.serialNumber
    }

    fun getPID(): String {
        return loginPresenter.getPID()
    }

    fun clearStoredLoginData() {
        loginPresenter.clearLoginStoredData()
    }

    fun clearLoginProfilesLiveData() {
        loginPresenter.clearLoginProfilesLiveData()
    }

    fun getCountries() {
        loginPresenter.getCountries()
    }


    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }

}
