/*
 * Implements the settings repository by splitting calls between two sources. Local preferences,
 * reached through SettingsSharedPrefDataSource, hold the player type, theme, time format, default
 * audio and subtitle languages and the stored login data. LoginNetDataSource handles logout,
 * profile listing, creation, update, activation and deletion, plus resetRedirect. The network
 * profile calls are suspend functions, so they must run from a coroutine, and their outcome comes
 * back wrapped in DataResult exactly as the source produced it. Nothing is cached in this class.
 */
package com.tordanor.android.repository.settings

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource
import com.tordanor.android.settings_core.SettingsRepository
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

class SettingsRepositoryImpl @Inject constructor(
    val dataSource: SettingsSharedPrefDataSource,
    val dataLoginNetDataSource: LoginNetDataSource
) : SettingsRepository {

    /**
     * Only the network logout runs here, and the preferences source is not touched. Local login
     * data is cleared separately through clearLoginStoredData.
     */
    override suspend fun logout(): DataResult<Unit> {
        return dataLoginNetDataSource.logout()
    }

    override fun getStoredSettingsData(): SettingsDataDTO {
        return dataSource.getStoredSettingsData()
    }

    override fun changeDevicePlayerType(isDefault: Boolean) {
        dataSource.changeDevicePlayerType(isDefault)
    }

    override fun isDeviceDefaultPlayerUsed(): Boolean {
        return dataSource.isDeviceDefaultPlayerUsed()
    }

    override suspend fun getProfiles(): DataResult<out List<Profile>> {
        return dataLoginNetDataSource.getProfiles()
    }

    /**
     * Maps to the network source's updateProfile, which receives both the old and the new Profile.
     * Its DataResult<String> is returned unchanged.
     */
    override suspend fun changeProfile(oldProfile: Profile, newProfile: Profile): DataResult<String> {
        return dataLoginNetDataSource.updateProfile(oldProfile, newProfile)
    }

    override suspend fun activateProfile(profileId: String): DataResult<String> {
        return dataLoginNetDataSource.activateProfile(profileId)
    }

    override suspend fun deleteProfile(profileId: String): DataResult<String> {
        return dataLoginNetDataSource.deleteProfile(profileId)
    }

    override suspend fun createProfile(name: String): DataResult<Profile> {
        return dataLoginNetDataSource.createProfile(name)
    }

    override fun getDefaultSubsTrack(): String? {
        return dataSource.getDefaultSubsTrack()
    }

    override fun getTimeFormat(): Int {
        return dataSource.getTimeFormat()
    }

    override fun getDefaultAudioLang(): String? {
        return dataSource.getDefaultAudioLang()
    }

    /**
     * Null is forwarded unchanged to preferences, as it is for setDefaultAudioLang.
     */
    override fun setDefaultSubsTrack(subsLang: String?) {
        dataSource.setDefaultSubsTrack(subsLang)
    }

    override fun setTimeFormat(timeFormat: Int) {
        dataSource.setTimeFormat(timeFormat)
    }

    override fun setDefaultAudioLang(audioLang: String?) {
        dataSource.setDefaultAudioLang(audioLang)
    }

    /**
     * Writes only the preference copy of the default profile id; the network source is not told.
     * activateProfile is the call that reaches it.
     */
    override fun setDefaultProfileId(defaultProfileId: String) {
        dataSource.setDefaultProfileId(defaultProfileId)
    }

    override fun setDefaultProfileName(defaultProfileName: String) {
        dataSource.setDefaultProfileName(defaultProfileName)
    }

    override fun clearLoginStoredData() {
        dataSource.clearLoginStoredData()
    }

    override fun clearStoredPid() {
        dataSource.clearStoredPid()
    }

    /**
     * Unlike the other non-suspend methods, this one goes to the network data source instead of
     * preferences. It is not a suspend call and returns nothing.
     */
    override fun resetRedirect() {
         dataLoginNetDataSource.resetRedirect()
    }

    override fun saveAppTheme(theme: AppTheme) {
        dataSource.saveAppTheme(theme)
    }

    override fun isDefaultThemeChecked(): Boolean {
        return dataSource.isDefaultThemeChecked()
    }

    override fun saveDefaultThemeChecked(checked: Boolean) {
        return dataSource.saveDefaultThemeChecked(checked)
    }
}
