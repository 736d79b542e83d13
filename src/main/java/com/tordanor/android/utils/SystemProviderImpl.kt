/*
 * Answers the app's questions about the device, network, build flags, feature switches, locale,
 * time zone and updates by passing them on to Android APIs, BuildConfig, app resources, private
 * shared preferences and device helper functions. Device identity comes from the nested
 * LoginDataProvider, which pairs a MAC address with a serial number and derives a MAC from the
 * serial when no ethernet MAC is found. The only state callers can change is the isNeedLogin flag.
 * The TV-box check runs once at construction, and the toast helper is built on its first request.
 * Reachability checks need network availability plus either a URL connection or a host ping.
 */
package com.tordanor.android.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.drm.DrmManagerClient
import android.os.Build
import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.BuildConfig
import com.tordanor.android.R
import com.tordanor.android.base_core.MagicDevicesUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.UpdatePointListener
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_core.qa.SPToast
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.shared_preferences.PREFS_DEVICE_SERIAL
import com.tordanor.android.data_db.shared_preferences.PREFS_FILE
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.update_ftp.UpdateUtils
import com.tordanor.android.utils.device.generateMacAddress
import com.tordanor.android.utils.device.generateRandomSerialNumber
import com.tordanor.android.utils.device.getAndroidId
import com.tordanor.android.utils.device.getMacAddress
import com.tordanor.android.utils.device.getSerialNumberBasedOnHardware
import com.tordanor.android.utils.device.getSerialNumberForSPA210
import com.tordanor.android.utils.device.isDeviseTVBox
import com.tordanor.android.utils.device.isNetworkAvailable
import com.tordanor.android.utils.device.isServerConnection
import com.tordanor.android.utils.device.isSuccessfulServerPing
import kotlinx.coroutines.delay
import java.net.URL
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Serves both the login-facing and the core provider interfaces, so both modules share one
 * implementation backed by the same application object.
 */
class SystemProviderImpl(
    var applicationTordanor: ApplicationTordanor
) : LoginSystemProvider, SystemProvider {

    /**
     * Kept only in memory and false after construction; callers set it through setNeedLogin and
     * read it through isNeedLogin.
     */
    private var isNeedLogin = false
    /**
     * Created once, but it keeps no identity values, so every identity call recomputes them.
     */
    private var loginDataProvider = LoginDataProvider(applicationTordanor)
    /**
     * Lazy, so the toast implementation is built on the first getSPToast call and the same
     * instance is returned afterwards.
     */
    private val spToast by lazy {
        SPToastImpl(this.applicationTordanor)
    }

    override fun isNeedLogin(): Boolean {
        return isNeedLogin
    }

    override fun setNeedLogin(isNeedLogin: Boolean) {
        this.isNeedLogin = isNeedLogin
    }

    /**
     * Runs the full login-data computation on every call; the returned serial depends on the
     * device path taken in LoginDataProvider.getLoginSystemData.
     */
    override fun getSerial(): String = getLoginSystemData().serialNumber

    /**
     * Reads a stored serial from the private preferences file and returns null when none has been
     * saved.
     */
    override fun getDeviceSerialFromAppConfig(): String? {
        val settings = applicationTordanor.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return settings.getString(PREFS_DEVICE_SERIAL, null)
    }

    /**
     * This may be a MAC derived from the serial rather than a hardware address, when no ethernet
     * MAC can be read.
     */
    override fun getMacAddress(): String = getLoginSystemData().macAddress

    override fun isNetworkAvailable(): Boolean {
        return isNetworkAvailable(applicationTordanor)
    }

    override fun isAutoLogin(): Boolean {
        return BuildConfig.AUTOLOGIN
    }

    /**
     * Because || short-circuits, the host ping runs only when the URL connection check fails.
     */
    override fun isServerConnectionCheck(url: URL, host: String): Boolean {
        return isServerConnection(url) || isSuccessfulServerPing(host)
    }

    // Rechecks the connection once a second for up to 10 seconds
    override suspend fun pingConnectionForSure(currentServerHost: String, currentServerUrl: URL): Boolean {
        // The deadline is fixed once, and the wait comes before each check, so the first attempt
        // happens about one second in. Time spent inside the checks counts against the window.
        // With instant checks, attempts happen near 1s, 2s and so on up to about 10s, and the next
        // pass returns false.
        val endTime = System.currentTimeMillis() + MAX_AWAIT_TIME_FOR_STB_PING
        while (true) {
            if (System.currentTimeMillis() >= endTime) {
                return false
            }

            SPlog.d("UtilsCore", " System.currentTimeMillis() " + System.currentTimeMillis() + " endSecond " + endTime)

            delay(DELAY_TIME_BETWEEN_PINGS)
            // The server check is skipped while the network is reported unavailable, and the loop
            // waits again.
            if (isNetworkAvailable()) {
                if (isServerConnectionCheck(currentServerUrl, currentServerHost)) {
                    return true
                }
            }
        }
    }

    override fun getExternalIP(): String {
        return com.tordanor.android.utils.device.getExternalIP()
    }

    /**
     * Evaluated once during construction, so a later change in device state is not seen by
     * isDeviceTVBox.
     */
    private val isDeviceTVBox: Boolean = isDeviseTVBox(applicationTordanor)

    override fun isDeviceTVBox(): Boolean {
        return isDeviceTVBox
    }

    override fun isLauncher(): Boolean {
        return BuildConfig.STB_LAUNCHER
    }

    override fun getLoginSystemDataWithRandomSerialNumber(): LoginGetFromSystemDTO {
        return loginDataProvider.getLoginSystemDataWithSerialGenerate()
    }

    override fun getLoginSystemData(): LoginGetFromSystemDTO {
        return loginDataProvider.getLoginSystemData()
    }

    override fun getAppVersionCode(): Int {
        return 198
    }

    override fun getAppVersionName(): String {
        return "2.8.198.0"
    }

    override fun getDeviceModel(): String {
        return Build.MODEL
    }

    override fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    override fun getApplicationID(): String {
        return "com.acme.android"
    }

    override fun getCurrentVersionOfSerialNumberGeneration(): String = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate"
    override fun getFlavourName(): String = "acme"
    override fun getUpdatePath(): String = "acme"
    override fun isNoraGo(): Boolean = BuildConfig.NORA_GO
    override fun inAppRegistration(): Boolean = BuildConfig.IN_APP_REGISTRATION
    override fun isExoPlayerByDefault(): Boolean = BuildConfig.EXOPLAYER_PRIORITY
    /**
     * Sorts by display name in the current default locale before taking language codes. distinct
     * keeps the first occurrence, so the result follows display-name order.
     */
    override fun getAvailableLanguages(): List<String> {
        return Locale.getAvailableLocales()
            .sortedBy { it?.displayLanguage }
            .map { it.language }
            .distinct()
    }

    override fun getSystemDefaultLanguage(): String {
        return Locale.getDefault().language
    }

    override fun setTimeZone(timeZoneName: String?) {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown name
        // from the server switches the default to GMT.
        if (timeZoneName != null) {
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneName))
            SPlog.i("TIMEZONE", "Time Zone Set " + TimeZone.getDefault().id + " timeZone from server " + timeZoneName + " dstTime " + TimeZone.getDefault().dstSavings + " useDst " + TimeZone.getDefault().inDaylightTime(Date()) + " useDLT " + TimeZone.getDefault().useDaylightTime())
        } else {
            SPlog.i("TIMEZONE", "Default Time Zone Set " + TimeZone.getDefault().displayName + " timeZone from server " + timeZoneName + " ")
            // Sets the default to its own current value, so a null name leaves the time zone
            // unchanged.
            TimeZone.setDefault(TimeZone.getDefault())
        }
    }

    /**
     * A logo URL is returned only when the NORA_GO build flag is set. It then comes from the
     * private preferences and is empty if nothing was stored.
     */
    override fun getPackageAppIconUrl(): String {
        if (isNoraGo()) {
            val settings = applicationTordanor.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return settings.getString("PREFS_USERDATA_LOGO_URL", null) ?: ""
        }

        return ""
    }

    override fun checkNewVersion(updateActivity: UpdateActivity, versionListener: VersionListener) {
        // Passes this provider so the update logic can query version and path details through it.
        UpdateUtils.checkNewVersion(this, updateActivity, versionListener)
    }

    /**
     * A null apkName does nothing. Otherwise updateActivity must be an Activity, or the cast
     * throws ClassCastException.
     */
    override fun downloadAndInstallWithPermission(updateActivity: UpdateActivity, updatePointListener: UpdatePointListener, apkName: String?) {
        if (apkName != null) {
            UpdateUtils.downloadAndInstallWithPermission(applicationTordanor, updateActivity as Activity, updatePointListener, apkName)
        }
    }

    /**
     * These switches come from boolean resources, so they can differ by build variant or resource
     * qualifier without code changes.
     */
    override fun isScreenRecordProtectionEnable(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.enable_screen_recording_protection)
    }

    override fun isUseWidevineDrm(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.use_widevine_drm)
    }

    override fun isUsePlayreadyDrm(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.use_playready_drm)
    }

    override fun isShowAppsSection(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_apps_section)
    }

    override fun isChromeCastOn(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.chrome_cast)
    }

    override fun isHideTordanorInfo(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.hide_tordanor_info)
    }

    /**
     * Creates a new DrmManagerClient on each call and joins the engine names. For example, engines
     * A and B give " A |  B | ", and no engines give an empty string.
     */
    override fun getDrmInfo(context: Context): String {
        var res = ""
        val drmManagerClient = DrmManagerClient(context)

        try {
            for (e in drmManagerClient.availableDrmEngines) {
                res += " $e | "
            }
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                drmManagerClient.close()
            } else {
                @Suppress("DEPRECATION")
                drmManagerClient.release()
            }
        }

        return res
    }

    /**
     * Finds the enum constant by name, and both fallback paths return that same constant.
     */
    private fun getDefaultAtbDarkTheme(): AppTheme {
        try {
            for (theme in AppTheme.values()) {
                if (AppTheme.ATB_TWILIGHT_SERPENTINE.name == theme.name) {
                    return theme
                }
            }
        } catch (e: Exception) {
            return AppTheme.ATB_TWILIGHT_SERPENTINE
        }

        return AppTheme.ATB_TWILIGHT_SERPENTINE
    }

    override fun getSystemThemUiMode(): Int? {
        // Returns null only when resources is null. Otherwise the uiMode is masked to its night
        // bits, for comparison with UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO.
        val mode = applicationTordanor.resources?.configuration ?: return null
        return mode.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    override fun getApplicationName(): String {
        return applicationTordanor.resources.getString(R.string.app_name)
    }

    override fun getSPToast(): SPToast = spToast
    override fun showMemoryUsage(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_memory_usage)
    }

    override fun showFullExoplayerLog(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_exoplayer_full_log)
    }

    override fun showDebugViewInPlayer(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.show_debug_video_text_view)
    }

    override fun isNPAWEnable(): Boolean {
        return applicationTordanor.resources.getBoolean(R.bool.npaw_enable)
    }

    override fun getTimeFormatList(context: Context): List<String> {
        // Uses the resources of the given context, so the array follows that context's
        // configuration rather than the application's.
        val timeFormats = context.resources.getStringArray(R.array.time_formats)

        return timeFormats.toList()
    }

    override fun getAppLogoID(): Int = R.drawable.ic_app_logo_for_light_theme
    override fun getAppLogoIDForDarkTheme(): Int = R.drawable.ic_app_logo_for_dark_theme

    /**
     * Builds the login identity DTO and reads the MAC and serial again on every call.
     */
    class LoginDataProvider(var applicationTordanor: ApplicationTordanor) {

        /**
         * Makes a new random serial on each call. When no ethernet MAC exists, the fallback MAC is
         * derived from that serial, so it also changes between calls.
         */
        fun getLoginSystemDataWithSerialGenerate(): LoginGetFromSystemDTO {
            var macAddress = getEthernetMacAddress()

            val serialNumber = generateRandomSerialNumber()
            if (macAddress == null) {
                macAddress = generateMacAddressFromSerial(serialNumber)
            }

            return LoginGetFromSystemDTO(macAddress.macAddress, serialNumber, macAddress.macAddressType, "generateRandomSerialNumber", "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate")
        }

        /**
         * The MAC is read before the serial because the hardware-based serial takes the MAC,
         * possibly null, as an input. The local macAddressType holds which serial method was used
         * and fills the DTO's fourth field.
         */
        fun getLoginSystemData(): LoginGetFromSystemDTO {
            var macAddress: MacStruct? = getEthernetMacAddress()
            val serialNumber: String
            val macAddressType: String
            if (MagicDevicesUtils.isTordanorSPA210()) {
                serialNumber = getSerialNumberForSPA210()
                macAddressType = "getSerialNumberForLauncher"
            } else {
                serialNumber = getSerialNumberBasedOnHardware(getAndroidId(applicationTordanor), macAddress?.macAddress)!!
                macAddressType = "getSerialNumberBasedOnHardwareParams"
            }

            // The fallback comes after the serial is known because it is computed from the serial.
            // String.hashCode gives the same value for the same serial, so the same serial always
            // feeds the same input to generateMacAddress.
            if (macAddress == null) {
                macAddress = generateMacAddressFromSerial(serialNumber)
            }

            return LoginGetFromSystemDTO(macAddress.macAddress, serialNumber, macAddress.macAddressType, macAddressType, "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate")
        }

        /**
         * Labels any address found by the helper as "eth0" and returns null when the helper finds
         * none.
         */
        private fun getEthernetMacAddress(): MacStruct? {
            var tempMacAddress = getMacAddress()
            if (tempMacAddress != null) {
                return MacStruct(tempMacAddress, "eth0")
            }

            return null
        }

        private fun generateMacAddressFromSerial(serialNumber: String): MacStruct {
            // hashCode can be negative or zero and is passed on unchanged.
            val macAddress = generateMacAddress(serialNumber.hashCode())
            val macType = "MacIsGeneratedFromSerial"
            return MacStruct(macAddress, macType)
        }

        /**
         * Mutable pair of an address and a label saying where it came from: "eth0" or generated
         * from the serial.
         */
        data class MacStruct(var macAddress: String, var macAddressType: String)
    }

}

// Shared constants for device identity: ping timing limits, names of the three serial-number
// strategies, text describing how serial-number derivation is versioned, and the label for a MAC
// address built from a serial.
const val DELAY_TIME_BETWEEN_PINGS = 1000L
const val MAX_AWAIT_TIME_FOR_STB_PING = 10000

// serial Number
const val GET_SERIAL_NUMBER_BASED_ON_HARDWARE_PARAMS = "getSerialNumberBasedOnHardwareParams"
const val GENERATE_RANDOM_SERIAL_NUMBER = "generateRandomSerialNumber"
const val GET_SERIAL_NUMBER_FOR_LAUNCHER = "getSerialNumberForLauncher"
/**
 * This is a val rather than a const because arrayOf cannot produce a compile-time constant; it
 * holds the descriptions of earlier derivation versions, while the current one is kept separately
 * below.
 */
val OLD_TYPE_GET_THE_SERIAL_NUMBER_TYPE_VERSIONS = arrayOf("1.1 hardwareInfo to encryptMD5 or RandomGenerate",
    "1.2  hardwareInfo or serial Number+\"Launcher\"(for launchers versions) to encryptMD5 or RandomGenerate")
const val VERSION_TYPE_GET_THE_SERIAL_NUMBER_TYPE = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate"


// MAC gen method
const val GENERATED_MAC_ADDRESS_TYPE = "MacIsGeneratedFromSerial"
