/*
 * Defines the contract a settings screen uses for account, profile, theme, player, time-format and
 * track-language settings. Suspending members return DataResult and must be called from a
 * coroutine, while the plain getter and setter pairs are synchronous.
 */
package com.tordanor.android.settings_core

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.settings_core.entity.SettingsDataDTO

interface SettingsRepository {

    fun getStoredSettingsData(): SettingsDataDTO

    /**
     * DataResult<Unit> carries only the outcome and no payload.
     */
    suspend fun logout(): DataResult<Unit>

    fun setDefaultProfileId(defaultProfileId: String)

    suspend fun getProfiles(): DataResult<List<Profile>>

    suspend fun activateProfile(profileId: String): DataResult<String>

    /**
     * Takes whole Profile objects for both the old and the new profile, not just ids.
     */
    suspend fun changeProfile(oldProfile: Profile, newProfile: Profile): DataResult<String>

    suspend fun createProfile(name: String): DataResult<Profile>

    suspend fun deleteProfile(profileId: String): DataResult<String>

    fun saveAppTheme(theme: AppTheme)

    fun resetRedirect()

    fun setDefaultProfileName(defaultProfileName: String)

    fun changeDevicePlayerType(isDefault: Boolean)

    fun clearLoginStoredData()

    fun clearStoredPid()

    fun isDeviceDefaultPlayerUsed(): Boolean

    fun isDefaultThemeChecked(): Boolean

    fun saveDefaultThemeChecked(checked: Boolean)

    /**
     * The interface sets no range for this Int, so the implementation defines which values are
     * valid.
     */
    fun getTimeFormat(): Int

    fun setTimeFormat(timeFormat: Int)

    fun getDefaultAudioLang(): String?

    fun setDefaultAudioLang(audioLang: String?)

    fun getDefaultSubsTrack(): String?

    fun setDefaultSubsTrack(subsLang: String?)
}
