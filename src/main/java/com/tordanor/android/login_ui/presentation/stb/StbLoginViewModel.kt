/*
 * Adapts LoginPresenter for the set-top login screen, forwarding nearly every call to the injected
 * presenter, which owns the login state and LiveData streams. Unlike the mobile variant, it also
 * exposes the account number, the external IP and spamBlockOnFinished, and it has no registration,
 * country or info-message calls. submitBtn logs the current state, then validates the entered
 * fields against that LoginDomainState. It either reports a localized error through
 * checkValidationError or hands all values to the presenter.
 */
package com.tordanor.android.login_ui.presentation.stb

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.PidBlackList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presenter.LoginPresenter
import javax.inject.Inject

/**
 * The ViewModel keeps no fields of its own, so every getter reads the presenter's current value.
 */
class StbLoginViewModel @Inject constructor(
    private val loginPresenter: LoginPresenter
) : StbBaseViewModel() {

    /**
     * The presenter receives viewModelScope, so coroutines started in it are cancelled when this
     * ViewModel is cleared.
     */
    fun initData() {
        loginPresenter.initData(viewModelScope)
    }

    fun login() {
        loginPresenter.loginSimple()
    }

    fun getLoginState(): LiveData<LoginModelLogicResult> {
        return loginPresenter.linkLoginLiveData()
    }

    fun getProfilesLiveData(): LiveData<List<Profile>> {
        return loginPresenter.linkProfilesLiveData()
    }

    fun selectTheme() {
        loginPresenter.selectTheme()
    }

    fun pressBackBtn() {
        loginPresenter.backStateNavigation()
    }

    fun selectPinCodeType() {
        loginPresenter.selectLincCodeState()
    }

    fun selectUsrPswType() {
        loginPresenter.selectUserPswLayoutState()
    }

    /**
     * The debug log records the state before validation. For example, in CREDENTIALS_LINK with
     * linkCode "1234" and no userName, the username and password checks are skipped because they
     * also require CREDENTIALS_US_PSW, and the presenter receives the link code.
     */
    fun submitBtn(context: Context, pid: String? = null, userName: String? = null, password: String? = null, linkCode: String? = null) {
        SPlog.d("StbLoginViewModel", "submitBtn ${loginPresenter.getLoginState()}")
        val isProvider = loginPresenter.getLoginState() is LoginModel.LoginDomainState.PROVIDER

        // For PROVIDER the pid must be non-blank and must pass the black-list lookup for the
        // presenter's applicationId. The blank test comes first, so the lookup never gets a blank
        // pid.
        if (isProvider) {
            if (pid.isNullOrBlank()) {
                loginPresenter.checkValidationError(context.resources.getString(R.string.login_not_valid_pid_message))
            } else if (PidBlackList.isPidInBlackList(loginPresenter.applicationId, pid)) {
                loginPresenter.checkValidationError(String.format(context.resources.getString(R.string.error_pid_in_black_list), pid))
            } else {
                loginPresenter.submitBtn(pid, userName, password, linkCode)
            }
        } else {
            // Checks run in order, and the first failing one sets the message: username, then
            // password, then link code. Any state other than PROVIDER and the two credential
            // states submits without checks.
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

    fun activateProfile(profile: Profile) {
        loginPresenter.activateProfile(profile)
    }

    fun createProfile(profileName: String) {
        loginPresenter.createProfile(profileName)
    }

    fun getAccountNumber(): String {
        return loginPresenter.accountNumber
    }

    fun getSerialNumber(): String {
        return loginPresenter.serialNumber
    }

    fun getAppPackageLogoUrl(): String {
        return loginPresenter.appPackageLogoUrl
    }

    fun spamBlockOnFinished() {
        loginPresenter.spamBlockOnFinished()
    }

    fun isNoraGo(): Boolean {
        return loginPresenter.isNoraGo()
    }

    /**
     * Returns the presenter's getExternalIPForDebug result. showSecurityCodeLayout calls it on
     * Dispatchers.IO and shows the string as a toast.
     */
    fun getExternalIP(): String {
        return loginPresenter.getExternalIPForDebug()
    }

    fun getPID(): String {
        return loginPresenter.getPID()
    }

    fun clearLoginProfilesLiveData() {
        loginPresenter.clearLoginProfilesLiveData()
    }

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }


}
