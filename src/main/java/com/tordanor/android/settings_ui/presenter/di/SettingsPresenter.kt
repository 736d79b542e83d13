/*
 * Declares the settings screen's presenter contract. Callers first hand over a coroutine scope
 * with initData. They then observe settings, the profile list and the default profile id through
 * the three link methods. Profile changes and settings loads return nothing, and their results
 * arrive on those LiveData streams. The other getters and setters read or write one preference
 * each and return at once.
 */
package com.tordanor.android.settings_ui.presenter.di

import android.content.Context

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import kotlinx.coroutines.CoroutineScope

interface SettingsPresenter {
    /**
     * Must run before the calls that reach the use case, since the implementation passes the scope
     * and itself to the use case here.
     */
    fun initData(viewModelScope: CoroutineScope)
    /**
     * Returns nothing; the loaded settings are delivered to observers of linkWithSettingsLiveData.
     */
    fun getSettingsData()
    fun logout(navigateToLogin: () -> Unit)

    fun linkWithSettingsLiveData(): LiveData<SettingsDataDTO>
    fun linkWithSettingsProfileLiveData(): LiveData<List<Profile>>
    fun linkWithDefaultProfileIdLiveData(): LiveData<String>

    fun changePlayerType(isDefault: Boolean)
    fun isDeviceDefaultPlayerUsed(): Boolean
    fun getAppLogoID(theme: AppTheme?): Int
    fun getAppLogoUrl(): String
    fun getAppVersionName(): String
    fun getSerial(): String
    fun getMacAddress(): String

    /**
     * These profile operations report back only through linkWithSettingsProfileLiveData and
     * linkWithDefaultProfileIdLiveData, not through return values.
     */
    fun getProfiles()
    fun updateProfile(oldProfile: Profile, newProfile: Profile)
    fun activateProfile(profile: Profile)
    fun deleteProfile(profileId: String)
    fun createProfile(name: String)
    fun getDefaultProfileId(): String
    fun getDefaultProfileName(): String

    fun saveAppTheme(theme: AppTheme)
    fun getDefaultAppTheme(): AppTheme
    fun isDefaultThemeChecked(): Boolean
    fun saveDefaultThemeChecked(checked: Boolean)

    /**
     * Declared nullable here, so callers using this interface must handle null even though the
     * implementation returns a non-null String.
     */
    fun getDefaultSubsTrack(): String
    fun getTimeFormat(): Int
    fun getDefaultAudioLang(): String

    fun setDefaultSubsTrack(subsLang: String)
    fun setTimeFormat(timeFormat: Int)
    fun setDefaultAudioLang(audioLang: String)
    fun getAudioList(): List<String>
    fun getSubsList(): List<String>
    fun getAppLangsList(): List<String>
    fun getDefaultAppLang(): String

    fun getTimeFormatList(context: Context): List<String>
}
