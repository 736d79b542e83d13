/*
 * Declares the read and write contract for locally kept app state: the active and default profile,
 * stored login and settings data, player options, feature availability flags, language and theme,
 * playback track choices, and timestamps used to decide when content or sessions need refreshing.
 * Getters with nullable returns make callers handle missing data. Other values come back as
 * non-null primitives or strings.
 */
package com.tordanor.android.repository.gateways.db

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.settings_core.entity.SettingsDataDTO

interface SharedPreferencesGet {
    fun getDefaultProfileId(): String

    fun getDefaultProfileName(): String

    fun getLatestTVChannelId(): Int

    fun isEPGAvailability(): Boolean

    fun isTVAvailability(): Boolean

    fun getStoredLanguage(): String

    /**
     * The collection of saved Stat items has the same element type that ApiGet.sendStatistic
     * accepts. saveStatistic adds to it and clearOldSessionStatisticData empties it.
     */
    fun getOldSessionStatisticData(): MutableCollection<Stat>

    fun getCatchupDaysCount(): Int

    /**
     * The nullable return makes callers handle the case where no login data is held.
     * clearLoginData is the matching removal call.
     */
    fun getStoredLoginData(): LoginSendToRepositoryDTO

    fun getStoredLoginSystemData(): LoginGetFromSystemDTO

    fun getCurrentPackage(): String

    fun getPreviousPackage(): String

    fun getPid(): String

    fun getStoredSettingsData(): SettingsDataDTO

    fun getPlayerMuteOption(): Boolean

    fun isDeviceDefaultPlayerUsed(): Boolean

    fun getLastClearDrmTime(): Long

    fun isFirstAppLaunch(): Boolean

    fun getScreenSaverTime(): Long

    fun getAppPackageLogoUrl(): String

    fun getLastDbVodUpdateTime(): Long

    fun getLastSessionRefreshing(): Long

    fun getTvContentLastUpdateTime(): Long

    fun getStoredAppTheme(): String?

    fun isDefaultThemeChecked(): Boolean

    fun getTimeFormat(): Int

    fun getDefaultSubsTrack(): String?

    fun getDefaultAudioLang(): String?

    fun getPinCode(): String

    fun getLastSavedLicense(): String?

    fun getLastSelectedAudioIndex(): String?

    fun getLastSelectedSubIndex(): String?

    fun isLibraryAvailability(): Boolean

    fun isVodAvailability(): Boolean

    fun isCatchUpAvailability(): Boolean

    fun clearOldSessionStatisticData()

    fun setDefaultAudioLang(audioLang: String?)

    fun setDefaultSubsTrack(subsLang: String?)

    fun discardFirstAppLaunch()

    fun clearPid()

    fun saveStatistic(stats: List<Stat>?)

    fun saveTvContentLastUpdateTime(lastUpdateTime: Long)

    fun saveLoginData(loginStoreData: LoginSendToRepositoryDTO)

    /**
     * Accepts null, unlike saveLoginData, so a caller can pass an absent system login result
     * straight through.
     */
    fun saveLoginSystemData(loginStoreSystemData: LoginGetFromSystemDTO)

    fun changeDevicePrefPlayerOption(defPlayer: Boolean)

    fun savePlayerMuteOption(mute: Boolean)

    fun setLastSessionRefreshingTime(lastRefreshingeTime: Long)

    fun saveLastDbVodUpdateTime(lastUpdateTime: Long)

    fun saveAppTheme(appTheme: AppTheme?)

    fun saveDefaultThemeChecked(isChecked: Boolean)

    fun setTimeFormat(timeFormat: Int)

    fun savePid(valPid: String?)

    fun clearLoginData()

    fun saveLatestTVChannel(id: Int)

    /**
     * Takes a nullable Int, while the default profile id is read and written as a String through
     * getDefaultProfileId and saveDefaultProfileId.
     */
    fun saveProfileID(id: Int?)

    fun saveDefaultProfileId(defaultProfileId: String)

    fun saveDefaultProfileName(defaultProfileId: String)

    fun saveLastClearDrmTime(time: Long)

    fun clearAppLogoUrl()

    fun saveAppLanguage(lang: String)

    /**
     * Takes the whole LoginNetResult returned by ApiGet.login, not individual flags. The
     * is*Availability getters are the read side for feature availability.
     */
    fun saveFeaturesAvailability(data: LoginNetResult)

    fun saveLastLicense(licenseByte64: String?)

    fun saveLastSelectedAudioIndex(index: String?)

    fun saveLastSelectedSubIndex(index: String?)
}
