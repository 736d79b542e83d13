/*
 * Backs the mobile settings screen by forwarding every call to SettingsPresenter, and keeps no
 * settings or profile state of its own. initMainData passes viewModelScope, so any coroutines the
 * presenter launches in it are cancelled when this view model is cleared. The two link methods
 * hand out the presenter's LiveData for the screen to observe.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter

import javax.inject.Inject

/**
 * presenter is a public var, so it can be replaced after injection, and every method reads its
 * current value.
 */
class MobileSettingsViewModel @Inject constructor(var presenter: SettingsPresenter) : MobileBaseViewModel() {

    /**
     * Both strategy hooks required by MobileBaseViewModel are left empty, so choosing either
     * strategy does nothing here.
     */
    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {

    }

    fun initMainData() = presenter.initData(viewModelScope)

    fun linkWithSettingsLiveData(): LiveData<SettingsDataDTO> = presenter.linkWithSettingsLiveData()

    fun linkWithSettingsProfileLiveData(): LiveData<List<Profile>> = presenter.linkWithSettingsProfileLiveData()

    fun changePlayerType(isDefault: Boolean) {
        presenter.changePlayerType(isDefault)
    }

    fun isDeviceDefaultPlayerUsed(): Boolean {
        return presenter.isDeviceDefaultPlayerUsed()
    }

    fun getAppLogoID(theme: AppTheme?): Int = presenter.getAppLogoID(theme)

    /**
     * navigateToLogin is handed to the presenter unchanged, and the presenter decides when it
     * runs.
     */
    fun logout(navigateToLogin: () -> Unit) = presenter.logout(navigateToLogin)

    fun getAppVersionName(): String = presenter.getAppVersionName()

    fun getSerial(): String = presenter.getSerial()

    fun getMacAddress(): String = presenter.getMacAddress()

    fun getProfiles() = presenter.getProfiles()

    fun getSettingsData() = presenter.getSettingsData()

    fun getDefaultProfileId(): String = presenter.getDefaultProfileId()

    fun getDefaultProfileName(): String = presenter.getDefaultProfileName()

    fun activateProfile(profile: Profile) = presenter.activateProfile(profile)

    fun updateProfile(oldProfile: Profile, newProfile: Profile) = presenter.updateProfile(oldProfile, newProfile)

    fun deleteProfile(profileId: String) = presenter.deleteProfile(profileId)

    fun createProfile(name: String) {
        presenter.createProfile(name)
    }

    fun getAppLogoUrl(): String = presenter.getAppLogoUrl()

    fun saveAppTheme(theme: AppTheme) = presenter.saveAppTheme(theme)

    fun getDefaultAppTheme(): AppTheme = presenter.getDefaultAppTheme()

    fun isDefaultThemeChecked(): Boolean = presenter.isDefaultThemeChecked()

    fun saveDefaultThemeChecked(checked: Boolean) = presenter.saveDefaultThemeChecked(checked)

    fun getDefaultAudio(): String = presenter.getDefaultAudioLang()

    fun getDefaultSubs(): String = presenter.getDefaultSubsTrack()

    fun getTimeFormat(): Int = presenter.getTimeFormat()

    /**
     * These code lists have the same form that MobileSettingsTracksAdapter takes as trackList.
     * There a code is rendered through its Locale display name, or shown as OFF.
     */
    fun getAudioTracks(): List<String> = presenter.getAudioList()

    fun getSubsTracks(): List<String> = presenter.getSubsList()

    /**
     * Receives a code string under the name languageCode, the same name as the argument of the
     * tracks adapter's click callback.
     */
    fun setDefaultSub(languageCode: String) = presenter.setDefaultSubsTrack(languageCode)

    fun setTimeFormat(timeFormat: Int) = presenter.setTimeFormat(timeFormat)

    fun setDefaultAudio(languageCode: String) = presenter.setDefaultAudioLang(languageCode)

    fun getDefaultAppLang(): String = presenter.getDefaultAppLang()

    fun getAppLangsList(): List<String> = presenter.getAppLangsList()

    /**
     * The Context is passed straight through to the presenter, and this is the only getter here
     * that needs one.
     */
    fun getTimeFormatList(context: Context): List<String> = presenter.getTimeFormatList(context)
}
