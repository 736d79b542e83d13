/*
 * Gives the set-top-box settings fragment its data and actions by forwarding every call,
 * unchanged, to the injected SettingsPresenter. The LiveData getters return the presenter's own
 * streams, so observers see whatever the presenter posts. The other methods either return a value
 * right away or start a change and return nothing. Only initMainData adds something of its own:
 * the ViewModel's coroutine scope.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter
import javax.inject.Inject

/**
 * The injector constructs this class with the presenter. It keeps no state of its own, so every
 * value shown lives in the presenter.
 */
class StbSettingsViewModel @Inject constructor(
    private val presenter: SettingsPresenter
) : StbBaseViewModel() {

    /**
     * Both strategy hooks required by StbBaseViewModel are empty, so calling either one has no
     * effect here.
     */
    override fun setDefaultStrategy() {}

    override fun setStubStrategy() {}

    fun linkWithSettingsLiveData(): LiveData<SettingsDataDTO> {
        return presenter.linkWithSettingsLiveData()
    }

    fun linkWithSettingsProfileLiveData(): LiveData<List<Profile>> {
        return presenter.linkWithSettingsProfileLiveData()
    }

    fun linkWithDefaultProfileIdLiveData(): LiveData<String> {
        return presenter.linkWithDefaultProfileIdLiveData()
    }

    /**
     * The navigation callback is passed through unchanged, and the presenter decides when it runs.
     */
    fun logout(navigateToLogin: () -> Unit) {
        return presenter.logout(navigateToLogin)
    }

    fun getAppLogoID(theme: AppTheme?): Int {
        return presenter.getAppLogoID(theme)
    }

    fun getAppVersionName(): String {
        return presenter.getAppVersionName()
    }

    fun getSerial(): String {
        return presenter.getSerial()
    }

    fun getMacAddress(): String {
        return presenter.getMacAddress()
    }

    /**
     * Returns nothing, so this call does not hand back the profile list to its caller.
     */
    fun getProfiles() {
        presenter.getProfiles()
    }

    /**
     * Takes both the old and the new profile, so the presenter receives the state before and after
     * the edit in one call.
     */
    fun updateProfile(oldProfile: Profile, newProfile: Profile) {
        presenter.updateProfile(oldProfile, newProfile)
    }

    fun activateProfile(profile: Profile) {
        presenter.activateProfile(profile)
    }

    /**
     * Profiles are deleted by id, while activateProfile and updateProfile take whole Profile
     * objects.
     */
    fun deleteProfile(profileId: String) {
        presenter.deleteProfile(profileId)
    }

    fun createProfile(name: String) {
        presenter.createProfile(name)
    }

    fun getDefaultProfileId(): String {
        return presenter.getDefaultProfileId()
    }

    /**
     * viewModelScope is cancelled when this ViewModel is cleared, so coroutines the presenter
     * launches in it stop when the screen's ViewModel goes away.
     */
    fun initMainData() {
        presenter.initData(viewModelScope)
    }

    fun getSettingsData() {
        presenter.getSettingsData()
    }

    fun getAppLogoUrl(): String {
        return presenter.getAppLogoUrl()
    }

    /**
     * This is named differently from the presenter call it wraps, isDeviceDefaultPlayerUsed, whose
     * result it returns unchanged.
     */
    fun isDefaultPlayer(): Boolean {
        return presenter.isDeviceDefaultPlayerUsed()
    }

    fun changePlayer(isDefaultPlayer: Boolean) {
        presenter.changePlayerType(isDefaultPlayer)
    }

    fun getDefaultSubsTrack(): String {
        return presenter.getDefaultSubsTrack()
    }

    fun getDefaultAudioLang(): String {
        return presenter.getDefaultAudioLang()
    }

    fun setDefaultSubsTrack(subsLang: String) {
        presenter.setDefaultSubsTrack(subsLang)
    }

    fun setDefaultAudioLang(audioLang: String) {
        presenter.setDefaultAudioLang(audioLang)
    }

    fun getAudioList(): List<String> {
        return presenter.getAudioList()
    }

    fun getSubsList(): List<String> {
        return presenter.getSubsList()
    }

    fun getDefaultAppLang(): String {
        return presenter.getDefaultAppLang()
    }

    fun getAppLangsList(): List<String> {
        return presenter.getAppLangsList()
    }

    /**
     * The current time format is an Int. getTimeFormatList returns display strings instead and
     * needs a Context, which it passes through untouched.
     */
    fun getTimeFormat(): Int {
        return presenter.getTimeFormat()
    }

    fun getTimeFormatList(context: Context): List<String> {
        return presenter.getTimeFormatList(context)
    }

    fun setTimeFormat(timeFormat: Int) {
        presenter.setTimeFormat(timeFormat)
    }

}
