/*
 * Stores the app's login, device, feature, player, settings and statistics state in Android
 * SharedPreferences and reads it back for the repository layer through the SharedPreferencesGet
 * interface. Every method opens the preferences file by name on each call instead of keeping a
 * handle, so all methods share one key-value store and see each other's writes at once. Writes go
 * through an editor and apply(), which updates the in-memory copy at once and writes to disk in
 * the background. Several getters store a default the first time they find nothing. Some values
 * use -1 or 0 to mean "never set", and callers must recognise these.
 */
package com.tordanor.android.data_db.shared_preferences

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import javax.inject.Inject

/**
 * applicationContext must be the AppTordanor application object. The player-option and
 * audio-language methods cast it, and the cast throws ClassCastException for any other Context.
 */
class TordanorSharedPreferences @Inject constructor(var applicationContext: Context) : SharedPreferencesGet {

    /**
     * Turns a stored tri-state feature flag back into a Boolean. Only 1 counts as enabled, so 0,
     * the -1 "not set" marker and any other value all read as false.
     */
    private fun featureAvailabilityFromSP(savedValue: Int): Boolean {
        return savedValue == 1
    }

    /**
     * Encodes a nullable feature flag as an Int so that "not reported" can be told apart from
     * "disabled": null becomes -1, true becomes 1 and false becomes 0.
     */
    private fun featureAvailabilityPrefsValue(enabledValue: Boolean?): Int {
        return if (enabledValue == null) {
            -1//not set
        } else {
            if (enabledValue) {
                1
            } else {
                0
            }
        }
    }

    //Login
    override fun getStoredLoginData(): LoginSendToRepositoryDTO {
        // Rebuilds the login DTO from the keys that saveLoginData writes. A string key that was
        // never written, or was removed by clearLoginData, comes back as null.
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val deviceExternalIP = sharePrefs.getString(PREFS_USERDATA_DEVICE_EXTERNAL_IP, null)
        val expirationTime = sharePrefs.getString(PREFS_USERDATA_EXPIRATION_TIME_STR, null)
        val devices = sharePrefs.getString(PREFS_USERDATA_DEVICES, null)
        val deviceISP = sharePrefs.getString(PREFS_USERDATA_DEVICE_ISP, null)
        val deviceModel = sharePrefs.getString(PREFS_USERDATA_DEVICE_MODEL, null)
        val deviceIdentifier = sharePrefs.getString(PREFS_USERDATA_DEVICE_IDENTIFIER, null)
        val packageName = sharePrefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)
        val profileId = sharePrefs.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
        val timezone = sharePrefs.getString(PREFS_USERDATA_TIMEZONE, null)
        val location = sharePrefs.getString(PREFS_USERDATA_LOCATION_FULL, null)
        val version = sharePrefs.getString(PREFS_USERDATA_VERSION, null)
        val apiVersion = sharePrefs.getString(PREFS_USERDATA_API_VERSION, null)
        val subscribersName = sharePrefs.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
        val accountNumber = sharePrefs.getString(PREFS_USERDATA_ACCOUNT_NUMBER, null)
        val deviceFirmware = sharePrefs.getString(PREFS_USERDATA_DEVICE_FIRMWARE, null)
        // This literal key is shared with saveLoginData, saveDefaultProfileId,
        // getDefaultProfileId, getStoredSettingsData and clearLoginData. Renaming it in only one
        // place would split the value across two keys.
        val defaultProfileId = sharePrefs.getString("PREFS_DEFAULT_PROFILE_ID", null)
        // -1 is also what saveLoginData stores for a null screen-saver time, so "never saved" and
        // "saved as null" look the same here.
        val screenSaverTime = sharePrefs.getLong(PREFS_USERDATA_SCREEN_SAVER_TIME, -1)

        // Positional arguments must follow the DTO constructor's order exactly. Most of them are
        // String?, so a swapped pair would still compile and silently mix up fields.
        return LoginSendToRepositoryDTO(
            timezone,
            deviceISP,
            deviceIdentifier,
            apiVersion,
            deviceFirmware,
            packageName,
            deviceExternalIP,
            devices,
            accountNumber,
            version,
            expirationTime,
            profileId,
            subscribersName,
            deviceModel,
            location,
            null,
            screenSaverTime = screenSaverTime,
            defaultProfileId = defaultProfileId)
    }

    /**
     * Reads the device identity saved by saveLoginSystemData. A missing key becomes an empty
     * string, and the elvis fallback ensures the DTO gets non-null values even though getString is
     * declared nullable.
     */
    override fun getStoredLoginSystemData(): LoginGetFromSystemDTO {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val serialNumber = sharePrefs.getString(PREFS_DEVICE_SERIAL, "") ?: ""
        val macAddress = sharePrefs.getString(PREFS_DEVICE_MAC_ADDRESS, "") ?: ""
        val serialNumberType = sharePrefs.getString(PREFS_SERIAL_NUMBER_TYPE, "") ?: ""
        val macAddressType = sharePrefs.getString(PREFS_DEVICE_MAC_ADDRESS_TYPE, "") ?: ""
        val versionSerialNumberType = sharePrefs.getString(PREFS_VERSION_SERIAL_NUMBER_TYPE, "") ?: ""
        return LoginGetFromSystemDTO(macAddress, serialNumber, macAddressType, serialNumberType, versionSerialNumberType)
    }

    /**
     * Returns the PIN written by saveLoginData. It is "" before any login is saved and after
     * clearLoginData.
     */
    override fun getPinCode(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_USERDATA_SUBSCRIBER_PIN, null) ?: ""
    }

    /**
     * Putting a null value removes the key, because SharedPreferences treats putString(null) like
     * remove. getPid then returns null, just as it does after clearPid.
     */
    override fun savePid(valPid: String?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString(PREFS_DEVICE_LATEST_SUCCES_PID, valPid)
        edit.apply()
    }

    override fun getCurrentPackage(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_USERDATA_PACKAGE_NAME, null) ?: ""
    }

    override fun getPid(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_DEVICE_LATEST_SUCCES_PID, null) ?: ""
    }

    /**
     * All login fields go into one editor, so a single apply() publishes them together. A null
     * field removes its key instead of storing null.
     */
    override fun saveLoginData(loginStoreData: LoginSendToRepositoryDTO) {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // The current package name is read before the editor overwrites it, so it can be copied
        // into the previous-package key. For example, if "A" is stored and "B" is saved, previous
        // becomes "A" and current becomes "B". Saving "B" again makes both "B".
        val previousPackageName = sharePrefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)
        val edit = sharePrefs.edit()
        edit.putString(PREFS_USERDATA_DEVICE_EXTERNAL_IP, loginStoreData.deviceExternalIP)
        edit.putString(PREFS_USERDATA_EXPIRATION_TIME_STR, loginStoreData.expirationTime)
        edit.putString(PREFS_USERDATA_DEVICES, loginStoreData.devices)
        edit.putString(PREFS_USERDATA_DEVICE_ISP, loginStoreData.deviceISP)
        edit.putString(PREFS_USERDATA_DEVICE_MODEL, loginStoreData.deviceModel)
        edit.putString(PREFS_USERDATA_DEVICE_IDENTIFIER, loginStoreData.deviceIdentifier)
        edit.putString(PREFS_USERDATA_PREVIOUS_PACKAGE_NAME, previousPackageName)
        edit.putString(PREFS_USERDATA_PACKAGE_NAME, loginStoreData.packageName)
        edit.putString(PREFS_USERDATA_PROFILE_ID_STR, loginStoreData.profileId)
        edit.putString(PREFS_USERDATA_TIMEZONE, loginStoreData.timezone)
        edit.putString(PREFS_USERDATA_LOCATION_FULL, loginStoreData.location)
        edit.putString(PREFS_USERDATA_VERSION, loginStoreData.version)
        edit.putString(PREFS_USERDATA_API_VERSION, loginStoreData.apiVersion)
        edit.putString(PREFS_USERDATA_SUBSCRIBER_NAME, loginStoreData.subscriberName)
        edit.putString(PREFS_USERDATA_ACCOUNT_NUMBER, loginStoreData.accountNumber)
        edit.putString(PREFS_USERDATA_DEVICE_FIRMWARE, loginStoreData.deviceFirmware)
        edit.putString("PREFS_DEFAULT_PROFILE_ID", loginStoreData.defaultProfileId)
        // A null screen-saver time is stored as -1, the same default used by getStoredLoginData
        // and getScreenSaverTime.
        edit.putLong(PREFS_USERDATA_SCREEN_SAVER_TIME, loginStoreData.screenSaverTime ?: -1)
        // The PIN and the logo URL are written here but getStoredLoginData does not read them
        // back. They come out only through getPinCode and getAppPackageLogoUrl.
        edit.putString(PREFS_USERDATA_SUBSCRIBER_PIN, loginStoreData.subscriberPin)
        edit.putString("PREFS_USERDATA_LOGO_URL", loginStoreData.logoUrl)
        edit.apply()
    }

    /**
     * These device-identity keys are separate from the login fields. clearLoginData does not
     * remove them, so they stay after a logout.
     */
    override fun saveLoginSystemData(loginStoreSystemData: LoginGetFromSystemDTO) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString(PREFS_DEVICE_SERIAL, loginStoreSystemData.serialNumber)
        edit.putString(PREFS_DEVICE_MAC_ADDRESS, loginStoreSystemData.macAddress)
        edit.putString(PREFS_SERIAL_NUMBER_TYPE, loginStoreSystemData.serialNumberType)
        edit.putString(PREFS_DEVICE_MAC_ADDRESS_TYPE, loginStoreSystemData.macAddressType)
        edit.putString(PREFS_VERSION_SERIAL_NUMBER_TYPE, loginStoreSystemData.versionSerialNumberType)
        edit.apply()
    }

    /**
     * Holds the package name that was current before the most recent saveLoginData call. It is
     * "" after clearLoginData, or if no package was stored at that time.
     */
    override fun getPreviousPackage(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_USERDATA_PREVIOUS_PACKAGE_NAME, null) ?: ""
    }

    /**
     * Stores the id as decimal text under the same key that saveLoginData uses, so 42 is stored as
     * "42". Null removes the key, and getStoredLoginData then returns a null profileId.
     */
    override fun saveProfileID(id: Int?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString(PREFS_USERDATA_PROFILE_ID_STR, id?.let { "$it" })
        edit.apply()
    }

    /**
     * Each flag from the login result is stored in tri-state form, so a feature that the result
     * leaves null is saved as -1 and later reads as unavailable.
     */
    override fun saveFeaturesAvailability(data: LoginNetResult) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putInt("PREFS_FEATURE_AVAILABLE_VOD", featureAvailabilityPrefsValue(data.isVodEnabled))
        edit.putInt("PREFS_FEATURE_AVAILABLE_TV", featureAvailabilityPrefsValue(data.isTvEnabled))
        edit.putInt("PREFS_FEATURE_AVAILABLE_EPG", featureAvailabilityPrefsValue(data.isEpgEnabled))
        edit.putInt("PREFS_FEATURE_AVAILABLE_CATCH_UP", featureAvailabilityPrefsValue(data.isCatchUpEnabled))
        edit.putInt("PREFS_FEATURE_AVAILABLE_LIBRARY", featureAvailabilityPrefsValue(data.isLibraryEnabled))
        edit.apply()
    }

    /**
     * Returns false when the flag was never saved (the default is 0) and also when it was saved as
     * -1.
     */
    override fun isVodAvailability(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(sharePrefs.getInt("PREFS_FEATURE_AVAILABLE_VOD", 0))
    }

    override fun isTVAvailability(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // Only TV defaults to 1 when the key is absent, so it reads as available before
        // saveFeaturesAvailability has ever run. Once a result with a null TV flag is saved, the
        // stored -1 makes it read as false.
        return featureAvailabilityFromSP(sharePrefs.getInt("PREFS_FEATURE_AVAILABLE_TV", 1))
    }

    override fun isEPGAvailability(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(sharePrefs.getInt("PREFS_FEATURE_AVAILABLE_EPG", 0))
    }

    override fun isCatchUpAvailability(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(sharePrefs.getInt("PREFS_FEATURE_AVAILABLE_CATCH_UP", 0))
    }

    override fun isLibraryAvailability(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return featureAvailabilityFromSP(sharePrefs.getInt("PREFS_FEATURE_AVAILABLE_LIBRARY", 0))
    }

    /**
     * Combines the device identity from saveLoginSystemData with the login fields and the default
     * profile name. Unlike getStoredLoginSystemData, a missing serial or MAC comes back as null
     * rather than as an empty string.
     */
    override fun getStoredSettingsData(): SettingsDataDTO {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val serial = sharePrefs.getString(PREFS_DEVICE_SERIAL, null)
        val macAddress = sharePrefs.getString(PREFS_DEVICE_MAC_ADDRESS, null)
        val deviceExternalIP = sharePrefs.getString(PREFS_USERDATA_DEVICE_EXTERNAL_IP, null)
        val expirationTime = sharePrefs.getString(PREFS_USERDATA_EXPIRATION_TIME_STR, null)
        val devices = sharePrefs.getString(PREFS_USERDATA_DEVICES, null)
        val deviceISP = sharePrefs.getString(PREFS_USERDATA_DEVICE_ISP, null)
        val deviceModel = sharePrefs.getString(PREFS_USERDATA_DEVICE_MODEL, null)
        val deviceIdentifier = sharePrefs.getString(PREFS_USERDATA_DEVICE_IDENTIFIER, null)
        val packageName = sharePrefs.getString(PREFS_USERDATA_PACKAGE_NAME, null)
        val profileId = sharePrefs.getString(PREFS_USERDATA_PROFILE_ID_STR, null)
        val timezone = sharePrefs.getString(PREFS_USERDATA_TIMEZONE, null)
        val location = sharePrefs.getString(PREFS_USERDATA_LOCATION_FULL, null)
        val appVersion = sharePrefs.getString(PREFS_USERDATA_VERSION, null)
        val apiVersion = sharePrefs.getString(PREFS_USERDATA_API_VERSION, null)
        val subscribersName = sharePrefs.getString(PREFS_USERDATA_SUBSCRIBER_NAME, null)
        val accountNumber = sharePrefs.getString(PREFS_USERDATA_ACCOUNT_NUMBER, null)
        val deviceFirmware = sharePrefs.getString(PREFS_USERDATA_DEVICE_FIRMWARE, null)
        val defaultProfileId = sharePrefs.getString("PREFS_DEFAULT_PROFILE_ID", null)
        // The profile-name key differs in case from the id key. clearLoginData does not remove it,
        // so the name stays after a logout while the id is cleared.
        val defaultProfileName = sharePrefs.getString("PREFS_DEFAULT_PROFILE_Name", null)
        // The arguments are positional and mostly String?, so their order must match the
        // SettingsDataDTO constructor exactly.
        return SettingsDataDTO(
            profileId,
            serial,
            macAddress,
            deviceIdentifier,
            deviceModel,
            deviceExternalIP,
            deviceISP,
            timezone,
            apiVersion,
            expirationTime,
            accountNumber,
            packageName,
            devices,
            location,
            appVersion,
            subscribersName,
            deviceFirmware,
            defaultProfileId, defaultProfileName)
    }

    /**
     * Returns -1 when no screen-saver time is stored, whether the key was never written or was
     * written from a null value.
     */
    override fun getScreenSaverTime(): Long {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getLong(PREFS_USERDATA_SCREEN_SAVER_TIME, -1)
    }

    /**
     * getTvContentLastUpdateTime reads this value back and returns 0 until this method has been
     * called.
     */
    override fun saveTvContentLastUpdateTime(lastUpdateTime: Long) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putLong(PREFS_TV_CONTENT_LAST_UPDATE_TIME, lastUpdateTime)
        edit.apply()
    }

    override fun getAppPackageLogoUrl(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString("PREFS_USERDATA_LOGO_URL", null) ?: ""
    }

    /**
     * Putting null removes the logo key, so getAppPackageLogoUrl returns null until the next
     * saveLoginData call.
     */
    override fun clearAppLogoUrl() {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString("PREFS_USERDATA_LOGO_URL", null)
        edit.apply()
    }

    override fun getTvContentLastUpdateTime(): Long {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getLong(PREFS_TV_CONTENT_LAST_UPDATE_TIME, 0)
    }

    /**
     * The last channel id overwrites any earlier one. getLatestTVChannelId returns -1 when nothing
     * has been saved.
     */
    override fun saveLatestTVChannel(id: Int) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putInt("PREFS_TV_LATEST_TV_CHANNEL", id)
        edit.apply()
    }

    override fun getLatestTVChannelId(): Int {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getInt("PREFS_TV_LATEST_TV_CHANNEL", -1)
    }

    /**
     * Returns 7 when the key is absent.
     */
    override fun getCatchupDaysCount(): Int {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getInt("PREFS_FEATURE_CATCHUP_DAYS_COUNT", 7)
    }

    /**
     * Stores the enum constant's name. Renaming an AppTheme constant would leave earlier saved
     * values matching no constant.
     */
    override fun saveAppTheme(appTheme: AppTheme?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString("PREFS_MAIN_FRAME_APP_THEME", appTheme?.name)
        edit.apply()
    }

    override fun getStoredAppTheme(): String? {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // Returns an empty string rather than null when no theme was saved, so callers that map it
        // back to AppTheme must handle "".
        return sharePrefs.getString("PREFS_MAIN_FRAME_APP_THEME", "")
    }

    override fun isFirstAppLaunch(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // Stays true until discardFirstAppLaunch writes false. Nothing in this class sets it back
        // to true.
        return sharePrefs.getBoolean("PREFS_FIRST_APP_LAUNCH_Name", true)
    }

    override fun discardFirstAppLaunch() {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putBoolean("PREFS_FIRST_APP_LAUNCH_Name", false)
        edit.apply()
    }

    override fun savePlayerMuteOption(mute: Boolean) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putBoolean(PREFS_PLAYER_MUTE_OPT, mute)
        edit.apply()
    }

    /**
     * Returns false (not muted) until a value has been saved.
     */
    override fun getPlayerMuteOption(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getBoolean(PREFS_PLAYER_MUTE_OPT, false)
    }

    override fun isDeviceDefaultPlayerUsed(): Boolean {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

        // MagicDevicesUtils derives the key name from the application ID, so each application ID
        // keeps its own player flag. changeDevicePrefPlayerOption writes to the same key.
        val sharPrefName = MagicDevicesUtils.getSharedPrefNameForPlayerOption((applicationContext as AppTordanor).appSystemProvider.getApplicationID())
        // -1 means "never chosen", because changeDevicePrefPlayerOption only ever writes 1 or 0.
        val lastSetValue = sharePrefs.getInt(sharPrefName, -1)
        if (lastSetValue == -1) {
            // nothing stored yet: store the app's default and report it
            val exoPlayerByDefault = (applicationContext as AppTordanor).appSystemProvider.isExoPlayerByDefault()
            // The stored value is the inverse of the exo default. If exoPlayerByDefault is true,
            // this stores 0 and returns false. Later calls then read 0 and return false without
            // asking the provider again.
            if (exoPlayerByDefault) {
                changeDevicePrefPlayerOption(false)
            } else {
                changeDevicePrefPlayerOption(true)
            }
            return !exoPlayerByDefault
        } else if (lastSetValue == 1) {
            return true
        } else {
            return false
        }

    }

    /**
     * Returns the stored license string unchanged, or null if none is stored. Saving null through
     * saveLastLicense removes the key.
     */
    override fun getLastSavedLicense(): String? {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_PERSISTENT_LICENSE, null)
    }

    override fun saveLastLicense(licenseByte64: String?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString(PREFS_PERSISTENT_LICENSE, licenseByte64)
        edit.apply()
    }

    /**
     * The audio and subtitle selections are kept as strings and are null until one is saved.
     * Saving null through the matching setter removes the key again.
     */
    override fun getLastSelectedAudioIndex(): String? {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT, null)
    }

    override fun getLastSelectedSubIndex(): String? {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString(PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT, null)
    }

    override fun saveLastSelectedAudioIndex(index: String?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString(PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT, index)
        edit.apply()
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString(PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT, index)
        edit.apply()
    }

    /**
     * The default subtitle choice starts as "OFF". The first read that finds nothing stored writes
     * "OFF", so later reads get the stored value.
     */
    override fun getDefaultSubsTrack(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        var value = sharePrefs.getString("PREFS_SETTINGS_DEFAULT_SUBS", null)
        if (value == null) {
            value = "OFF"
            setDefaultSubsTrack(value)
        }
        return value
    }

    /**
     * Returns 0 when no time format has been saved.
     */
    override fun getTimeFormat(): Int {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", 0)
    }

    /**
     * The first read that finds nothing stored takes the system default language from the app
     * provider and saves it. Later changes to the system language have no effect here until
     * setDefaultAudioLang writes a new value.
     */
    override fun getDefaultAudioLang(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        var value = sharePrefs.getString("PREFS_SETTINGS_DEFAULT_AUDIO", null)
        if (value == null) {
            value = (applicationContext as AppTordanor).appSystemProvider.getSystemDefaultLanguage()
            setDefaultAudioLang(value)
        }
        return value
    }

    /**
     * Passing null removes the key, so the next getDefaultSubsTrack call stores "OFF" again.
     */
    override fun setDefaultSubsTrack(subsLang: String?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString("PREFS_SETTINGS_DEFAULT_SUBS", subsLang)
        edit.apply()
    }

    override fun setTimeFormat(timeFormat: Int) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", timeFormat)
        edit.apply()
    }

    /**
     * Passing null removes the key, so the next getDefaultAudioLang call saves the current system
     * language again.
     */
    override fun setDefaultAudioLang(audioLang: String?) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putString("PREFS_SETTINGS_DEFAULT_AUDIO", audioLang)
        edit.apply()
    }

    /**
     * Returns "" until a language has been saved.
     */
    override fun getStoredLanguage(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString("PREFS_SETTINGS_DEFAULT_APP_LANGUAGE", null) ?: ""
    }

    override fun saveAppLanguage(lang: String) {
        val edit = applicationContext.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).edit()
        edit.putString("PREFS_SETTINGS_DEFAULT_APP_LANGUAGE", lang)
        edit.apply()
    }

    /**
     * Stores true as 1 and false as 0 under the per-application key that isDeviceDefaultPlayerUsed
     * reads. Once this has been called, that method no longer applies its first-use default.
     */
    override fun changeDevicePrefPlayerOption(defPlayer: Boolean) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        val sharPrefName = MagicDevicesUtils.getSharedPrefNameForPlayerOption((applicationContext as AppTordanor).appSystemProvider.getApplicationID())
        edit.putInt(sharPrefName, if (defPlayer) 1 else 0)
        edit.apply()
    }

    /**
     * Serialises the list to JSON with Gson. With null input, jsonString stays null and
     * putString(null) removes the snapshot key, which is how clearOldSessionStatisticData empties
     * it. An empty list is stored as "[]", and reading it back gives an empty collection, not
     * null.
     */
    override fun saveStatistic(stats: List<Stat>?) {
        val editor = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        var jsonString: String? = null
        stats?.let {
            jsonString = Gson().toJson(stats)
            SPlog.d("Stat", "UtilsCore saveStatSessionsSnapshot()" + jsonString)
        }
        editor.putString("PREFS_STATISTIC_SESSION_SNAPSHOT", jsonString)
        editor.apply()
    }

    /**
     * Returns an empty list when no snapshot is stored. The TypeToken keeps the List<Stat> element type
     * that erasure would otherwise lose, so Gson builds Stat objects. A stored string that is not
     * valid JSON for this type makes Gson throw.
     */
    override fun getOldSessionStatisticData(): MutableCollection<Stat> {
        val prefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val stringStats = prefs.getString("PREFS_STATISTIC_SESSION_SNAPSHOT", null)
        return if (stringStats != null) {
            val listType = object : TypeToken<List<Stat?>?>() {}.type
            Gson().fromJson(stringStats, listType)
        } else mutableListOf()
    }

    override fun clearOldSessionStatisticData() {
        // Passes null so that saveStatistic removes the snapshot key, and
        // getOldSessionStatisticData then returns an empty list.
        saveStatistic(null)
    }

    /**
     * Uses the same key that saveLoginData and getStoredLoginData use, so a later saveLoginData
     * call overwrites this value.
     */
    override fun saveDefaultProfileId(defaultProfileId: String) {
        val editor = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        editor.putString("PREFS_DEFAULT_PROFILE_ID", defaultProfileId)
        editor.apply()
    }

    /**
     * This key is read by getDefaultProfileName and getStoredSettingsData, and clearLoginData
     * leaves it in place.
     */
    override fun saveDefaultProfileName(defaultProfileName: String) {
        val editor = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        editor.putString("PREFS_DEFAULT_PROFILE_Name", defaultProfileName)
        editor.apply()
    }

    override fun getDefaultProfileId(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString("PREFS_DEFAULT_PROFILE_ID", null) ?: ""
    }

    override fun getDefaultProfileName(): String {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return sharePrefs.getString("PREFS_DEFAULT_PROFILE_Name", null) ?: ""
    }

    override fun saveLastDbVodUpdateTime(lastUpdateTime: Long) {
        val editor = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        editor.putLong(PREFS_LAST_VOD_DB_UPDATE_TIME, lastUpdateTime)
        editor.apply()
    }

    /**
     * Returns 0 when no VOD update time has been saved.
     */
    override fun getLastDbVodUpdateTime(): Long {
        val prefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return prefs.getLong(PREFS_LAST_VOD_DB_UPDATE_TIME, 0)
    }

    override fun getLastClearDrmTime(): Long {
        val prefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // Returns 0 until saveLastClearDrmTime has stored a time.
        return prefs.getLong(PREFS_LAST_DRM_CLEAR_UPDATE_TIME, 0)
    }

    override fun saveLastClearDrmTime(time: Long) {
        val editor = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        editor.putLong(PREFS_LAST_DRM_CLEAR_UPDATE_TIME, time)
        editor.apply()
    }

    override fun setLastSessionRefreshingTime(lastRefreshingeTime: Long) {
        val editor = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        editor.putLong("PREFS_LAST_SESSION_REFRESHING_TIME", lastRefreshingeTime)
        editor.apply()
    }

    override fun getLastSessionRefreshing(): Long {
        val prefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // Returns 0 until setLastSessionRefreshingTime has stored a time.
        return prefs.getLong("PREFS_LAST_SESSION_REFRESHING_TIME", 0)
    }

    /**
     * Removes exactly the keys that saveLoginData writes, including the previous package name.
     * Device identity, pid, feature flags, player and settings options, statistics and the default
     * profile name are all kept.
     */
    override fun clearLoginData() {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val edit = sharePrefs.edit()
        edit.remove(PREFS_USERDATA_DEVICE_EXTERNAL_IP)
        edit.remove(PREFS_USERDATA_EXPIRATION_TIME_STR)
        edit.remove(PREFS_USERDATA_DEVICES)
        edit.remove(PREFS_USERDATA_DEVICE_ISP)
        edit.remove(PREFS_USERDATA_DEVICE_MODEL)
        edit.remove(PREFS_USERDATA_DEVICE_IDENTIFIER)
        edit.remove(PREFS_USERDATA_PREVIOUS_PACKAGE_NAME)
        edit.remove(PREFS_USERDATA_PACKAGE_NAME)
        edit.remove(PREFS_USERDATA_PROFILE_ID_STR)
        edit.remove(PREFS_USERDATA_TIMEZONE)
        edit.remove(PREFS_USERDATA_LOCATION_FULL)
        edit.remove(PREFS_USERDATA_VERSION)
        edit.remove(PREFS_USERDATA_API_VERSION)
        edit.remove(PREFS_USERDATA_SUBSCRIBER_NAME)
        edit.remove(PREFS_USERDATA_ACCOUNT_NUMBER)
        edit.remove(PREFS_USERDATA_DEVICE_FIRMWARE)
        edit.remove("PREFS_DEFAULT_PROFILE_ID")
        edit.remove(PREFS_USERDATA_SCREEN_SAVER_TIME)
        edit.remove(PREFS_USERDATA_SUBSCRIBER_PIN)
        edit.remove("PREFS_USERDATA_LOGO_URL")
        edit.apply()
    }

    override fun clearPid() {
        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // Removes only the pid key. Unlike most methods here, it chains edit, remove and apply in
        // a single expression.
        sharePrefs.edit().remove(PREFS_DEVICE_LATEST_SUCCES_PID).apply()
    }

    override fun saveDefaultThemeChecked(isChecked: Boolean) {
        val edit = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit()
        edit.putBoolean("PREFS_DEFAULT_THEME_CHECKED", isChecked)
        edit.apply()
    }

    override fun isDefaultThemeChecked(): Boolean {
        val sdkInt = android.os.Build.VERSION.SDK_INT
        // Android P is API 28, so when nothing is saved the default is true on API 29 and later
        // and false on 28 and earlier. For example, SDK 29 gives true and SDK 28 gives false.
        val default = sdkInt > android.os.Build.VERSION_CODES.P

        val sharePrefs = applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        // A value saved by saveDefaultThemeChecked always wins over the SDK-based default.
        return sharePrefs.getBoolean("PREFS_DEFAULT_THEME_CHECKED", default)
    }

}

/*
 * Defines the fixed string names for settings and cached account, device, player and feature data,
 * along with the integer codes for feature availability. Each name is either a public top-level
 * property that other files can read or a private constant visible only inside this file. Together
 * the names form one flat namespace of strings, so every value must stay unique and must not
 * change once data has been saved under it.
 */
/**
 * The string value, not the Kotlin name, identifies an entry, so changing a value such as this one
 * with its "_Name" suffix makes anything saved under the old string unreachable.
 */
private const val PREFS_FIRST_APP_LAUNCH = "PREFS_FIRST_APP_LAUNCH_Name"
private const val PREFS_DEFAULT_PROFILE_NAME = "PREFS_DEFAULT_PROFILE_Name"
private const val PREFS_DEFAULT_PROFILE_ID = "PREFS_DEFAULT_PROFILE_ID"
private const val PREFS_DEFAULT_THEME_CHECKED = "PREFS_DEFAULT_THEME_CHECKED"
/**
 * Public const values are inlined into every caller at compile time, so a module that depends on
 * this one keeps the old string until it is rebuilt.
 */
const val PREFS_MAIN_FRAME_APP_THEME = "PREFS_MAIN_FRAME_APP_THEME"
const val PREFS_USERDATA_LOGO_URL = "PREFS_USERDATA_LOGO_URL"

/**
 * Unlike the const keys, this is a plain top-level val, read through a getter at run time rather
 * than copied into callers.
 */
val PREFS_FILE = "Shared_Pref"

val PREFS_DEVICE_SERIAL = "Device_Gen_Serial"
val PREFS_DEVICE_MAC_ADDRESS = "Device_Gen_MacAddress"
val PREFS_USERDATA_SESSION_ID = "PREFS_USERDATA_SESSION_ID"
val PREFS_USERDATA_ACCOUNT_NUMBER = "PREFS_USERDATA_ACCOUNT_NUMBER"
val PREFS_USERDATA_SUBSCRIBER_PIN = "PREFS_USERDATA_SUBSCRIBER_PIN"
val PREFS_USERDATA_DEVICES = "PREFS_USERDATA_DEVICES"
val PREFS_USERDATA_TIMEZONE = "PREFS_USERDATA_TIMEZONE"
val PREFS_USERDATA_API_VERSION = "PREFS_USERDATA_API_VERSION"
val PREFS_USERDATA_PROFILE_ID_STR = "PREFS_USERDATA_PROFILE_ID_STR"
val PREFS_USERDATA_VERSION = "PREFS_USERDATA_VERSION"
val PREFS_USERDATA_SUBSCRIBER_NAME = "PREFS_USERDATA_SUBSCRIBER_NAME"
val PREFS_USERDATA_PACKAGE_NAME = "PREFS_USERDATA_PACKAGE_NAME"
val PREFS_USERDATA_PREVIOUS_PACKAGE_NAME = "PREFS_USERDATA_PREVIOUS_PACKAGE_NAME"
val PREFS_USERDATA_DEVICE_EXTERNAL_IP = "PREFS_USERDATA_DEVICE_EXTERNAL_IP"
val PREFS_USERDATA_DEVICE_ISP = "PREFS_USERDATA_DEVICE_ISP"
val PREFS_USERDATA_DEVICE_FIRMWARE = "PREFS_USERDATA_DEVICE_FIRMWARE"
val PREFS_USERDATA_DEVICE_MODEL = "PREFS_USERDATA_DEVICE_MODEL"
val PREFS_USERDATA_EXPIRATION_TIME_STR = "PREFS_USERDATA_EXPIRATION_TIME_STR"
val PREFS_USERDATA_LOCATION_FULL = "PREFS_USERDATA_LOCATION_FULL"
val PREFS_USERDATA_DEVICE_IDENTIFIER = "PREFS_USERDATA_DEVICE_IDENTIFIER"
val PREFS_TV_CONTENT_LAST_UPDATE_TIME = "PREFS_TV_CONTENT_LAST_UPDATE_TIME"
/**
 * The stored string drops the "VOD" that appears in the constant name; keep it exactly as it is so
 * the value saved under it can still be found.
 */
val PREFS_LAST_VOD_DB_UPDATE_TIME = "PREFS_LAST_DB_UPDATE_TIME"
val PREFS_LAST_DRM_CLEAR_UPDATE_TIME = "PREFS_LAST_DRM_CLEAR_UPDATE_TIME"
val PREFS_DEVICE_LATEST_SUCCES_PID = "PREFS_DEVICE_LATEST_SUCCES_PID"
val PREFS_IS_NEW_SERIAL_ALGORITHM = "PREFS_IS_NEW_SERIAL_ALGORITHM"
val PREFS_DEVICE_MAC_ADDRESS_TYPE = "PREFS_DEVICE_MAC_ADDRESS_TYPE"
val PREFS_SERIAL_NUMBER_TYPE = "PREFS_SERIAL_NUMBER_TYPE"
val PREFS_VERSION_SERIAL_NUMBER_TYPE = "PREFS_VERSION_SERIAL_NUMBER_TYPE"

private const val PREFS_SETTINGS_DEFAULT_TIME_FORMAT = "PREFS_SETTINGS_DEFAULT_TIME_FORMAT"
private const val PREFS_SETTINGS_DEFAULT_AUDIO = "PREFS_SETTINGS_DEFAULT_AUDIO"
private const val PREFS_SETTINGS_DEFAULT_SUBS = "PREFS_SETTINGS_DEFAULT_SUBS"
private const val PREFS_SETTINGS_DEFAULT_APP_LANGUAGE = "PREFS_SETTINGS_DEFAULT_APP_LANGUAGE"
private const val PREFS_FEATURE_AVAILABLE_LIBRARY = "PREFS_FEATURE_AVAILABLE_LIBRARY"
private const val PREFS_FEATURE_AVAILABLE_CATCH_UP = "PREFS_FEATURE_AVAILABLE_CATCH_UP"
private const val PREFS_FEATURE_AVAILABLE_EPG = "PREFS_FEATURE_AVAILABLE_EPG"
private const val PREFS_FEATURE_AVAILABLE_TV = "PREFS_FEATURE_AVAILABLE_TV"
private const val PREFS_FEATURE_AVAILABLE_VOD = "PREFS_FEATURE_AVAILABLE_VOD"
private const val PREFS_FEATURE_CATCHUP_DAYS_COUNT = "PREFS_FEATURE_CATCHUP_DAYS_COUNT"
private const val PREFS_TV_LATEST_TV_CHANNEL = "PREFS_TV_LATEST_TV_CHANNEL"
/**
 * This is public, although it sits among private constants, so code outside this file can use it.
 */
val PREFS_USERDATA_SCREEN_SAVER_TIME = "PREFS_USERDATA_SCREEN_SAVER_TIME"
private const val PREFS_STATISTIC_SESSION_SNAPSHOT = "PREFS_STATISTIC_SESSION_SNAPSHOT"

private val PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT = "PREFS_PLAYER_LAST_SELECTED_AUDIO_INDEX_OPT"
private val PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT = "PREFS_PLAYER_LAST_SELECTED_SUB_INDEX_OPT"
private val PREFS_PLAYER_MUTE_OPT = "Player_Mute_Option"
private val PREFS_PERSISTENT_LICENSE = "PREFS_PERSISTENT_LICENSE"

private const val PREFS_LAST_SESSION_REFRESHING_TIME = "PREFS_LAST_SESSION_REFRESHING_TIME"

/**
 * The three codes are distinct, so one stored Int can separate -1 (no value) from 0 and 1.
 */
private const val KEY_FEATURE_AVAILABLE_NULL = -1
private const val KEY_FEATURE_AVAILABLE_FALSE = 0
private const val KEY_FEATURE_AVAILABLE_TRUE = 1
