/*
 * Adapts the injected SharedPreferencesGet gateway for the settings repository, renaming a few
 * operations along the way. changeDevicePlayerType writes through changeDevicePrefPlayerOption,
 * and the profile setters call the gateway's save methods. clearLoginStoredData maps to
 * clearLoginData, and clearStoredPid maps to clearPid. Every method is a single delegation with no
 * checks or conversion, so null languages and any Int time format reach the gateway as given. The
 * gateway reference is private and is not reassigned within this class.
 */
package com.tordanor.android.repository.settings.data_source

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

class SettingsSharedPrefDataSource @Inject constructor(private var sharedPreferencesGet: SharedPreferencesGet) {

    /**
     * The SettingsDataDTO is built by the gateway, and no fields are added or changed here.
     */
    fun getStoredSettingsData(): SettingsDataDTO {
        return sharedPreferencesGet.getStoredSettingsData()
    }

    fun changeDevicePlayerType(isDefault: Boolean) {
        sharedPreferencesGet.changeDevicePrefPlayerOption(isDefault)
    }

    fun isDeviceDefaultPlayerUsed(): Boolean {
        return sharedPreferencesGet.isDeviceDefaultPlayerUsed()
    }

    fun setDefaultProfileId(defaultProfileId: String) {
        sharedPreferencesGet.saveDefaultProfileId(defaultProfileId)
    }

    fun setDefaultProfileName(defaultProfileName: String) {
        sharedPreferencesGet.saveDefaultProfileName(defaultProfileName)
    }

    fun clearLoginStoredData() {
        sharedPreferencesGet.clearLoginData()
    }

    fun clearStoredPid() {
        sharedPreferencesGet.clearPid()
    }

    fun saveAppTheme(theme: AppTheme) {
        sharedPreferencesGet.saveAppTheme(theme)
    }

    fun isDefaultThemeChecked(): Boolean {
        return sharedPreferencesGet.isDefaultThemeChecked()
    }

    fun saveDefaultThemeChecked(checked: Boolean) {
        return sharedPreferencesGet.saveDefaultThemeChecked(checked)
    }

    fun getDefaultSubsTrack(): String? {
        return sharedPreferencesGet.getDefaultSubsTrack()
    }

    fun getTimeFormat(): Int {
        return sharedPreferencesGet.getTimeFormat()
    }

    fun getDefaultAudioLang(): String? {
        return sharedPreferencesGet.getDefaultAudioLang()
    }

    fun setDefaultSubsTrack(subsLang: String?) {
        sharedPreferencesGet.setDefaultSubsTrack(subsLang)
    }

    fun setTimeFormat(timeFormat: Int) {
        sharedPreferencesGet.setTimeFormat(timeFormat)
    }

    fun setDefaultAudioLang(audioLang: String?) {
        sharedPreferencesGet.setDefaultAudioLang(audioLang)
    }
}
