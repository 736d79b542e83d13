/*
 * Sends breadcrumbs and custom keys to Firebase Crashlytics, so crash reports carry the app's
 * latest screen, connection, maintenance state, hardware and user data. The public event methods
 * of QAUtils never call Crashlytics directly. Each one goes through the nested CrashLoggerUtils,
 * which fetches FirebaseCrashlytics.getInstance() on every call. Custom keys are named by the
 * CrashlyticsCustomKeys enum, so a key holds its last written value until it is overwritten.
 */
package com.tordanor.android.base_core.qa

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Stateless singleton, so its methods can be called in any order from anywhere.
 */
object QAUtils {
    private const val PREF_KEY_QA_UTIL_SERVER_URLS = "PREF_KEY_QA_UTIL_SERVER_URLS"

    fun onUrlWasChanged(url: String) {
        // The leading space and newline make each breadcrumb start on its own line in the
        // Crashlytics log.
        CrashLoggerUtils.log(" \nnew url-> $url")
    }

    fun onNewScreen(screenName: String) {
        // The key keeps only the latest screen, while the log line below keeps the full sequence
        // of screens.
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LATEST_SCREEN, screenName)
        CrashLoggerUtils.log(" \nnew screen-> $screenName")
    }

    fun onMaintenanceAction(action: String) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAINTENANCE, action)
        CrashLoggerUtils.log(" \nMaintenance: $action")
    }

    fun onNewMediaUrl(mediaUrl: String) {
        CrashLoggerUtils.log(" \nnew mediaUrl> $mediaUrl")
    }

    fun onConnectionChange(connectionType: String) {
        // The type string alone is logged, with no prefix; the custom key keeps the most recent
        // type.
        CrashLoggerUtils.log("$connectionType")
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.LATEST_CONNECTION_TYPE, connectionType)
    }

    class TordanorNULLAndroidIdThrowable(message: String) : Throwable(message)

    /**
     * Thin wrapper in which every method fetches the Crashlytics singleton again, so no instance
     * is cached here.
     */
    object CrashLoggerUtils {
        fun log (log: String) {
            FirebaseCrashlytics.getInstance().log(log)
        }

        fun log(throwable: Throwable) {
            // Behaves the same as sendNonFatalThrowable: both record the throwable as a non-fatal
            // exception.
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        fun sendNonFatalThrowable(throwable: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }

        fun setStringForKey(key: CrashlyticsCustomKeys, value: String) {
            // The enum constant's name is used as the Crashlytics key, so renaming a constant
            // changes the key that reports show.
            FirebaseCrashlytics.getInstance().setCustomKey(key.name, value)
        }
    }

    enum class CrashlyticsCustomKeys {
        MAC,
        MAC_TYPE,
        HW_SERIAL,
        SERIAL_TYPE,
        VERSION_SERIAL_TYPE,
        HARD_WARE,
        IS_TOUCH_SCREEN_CONFIGURATION,
        TOUCH_SCREEN_CONFIGURATION,
        IS_D_PAD_METHOD_NAVIGATION_CONFIGURATION,
        NAVIGATION_METHOD_CONFIGURATION,
        IS_DEVICE_TVBOX,
        MAGIC_DEVICES_VERSION,
        EXTENDED_VERSION_NAME,
        DEVICE_ISSUES,
        REDIRECT_SESSION_HISTORY,
        USER_DATA,
        LATEST_SCREEN,
        LATEST_CONNECTION_TYPE,
        DRM_ENGINES,
        MAINTENANCE
    }

    /**
     * The non-null parameters are always written. Each nullable one is written only when it is
     * non-null, so passing null leaves whatever that key held before.
     */
    fun addHWDataToKey(hardwareInfo: String? = null,
                       navigationMethodConfiguration: String? = null,
                       isDeviseTVBox: Boolean? = null,
                       magicDevicesVersion: String? = null,
                       mac: String,
                       serial: String,
                       macAddressType: String,
                       serialNumberType: String,
                       versionSerialNumberType: String,
                       drmEngines: String

    ) {
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAC, mac)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAC_TYPE, macAddressType)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.HW_SERIAL, serial)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.SERIAL_TYPE, serialNumberType)
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.VERSION_SERIAL_TYPE, versionSerialNumberType)

        hardwareInfo?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.HARD_WARE, it) }
        navigationMethodConfiguration?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.NAVIGATION_METHOD_CONFIGURATION, it) }
        // The Boolean is stored as its text, "true" or "false".
        isDeviseTVBox?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.IS_DEVICE_TVBOX, it.toString()) }
        magicDevicesVersion?.let { CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.MAGIC_DEVICES_VERSION, it) }
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.DRM_ENGINES, drmEngines)
    }

    fun addUserData(userData: String) {
        // Overwrites the previous USER_DATA value rather than appending to it.
        CrashLoggerUtils.setStringForKey(CrashlyticsCustomKeys.USER_DATA, userData)
    }
}
