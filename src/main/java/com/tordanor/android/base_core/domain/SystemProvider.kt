/*
 * Single contract through which callers obtain device and build facts. These include identifiers,
 * versions, languages, time formats and DRM info, plus feature flags, self-update steps and server
 * reachability checks. Update operations return nothing and report through listeners that callers
 * may pass as null.
 */
package com.tordanor.android.base_core.domain

import android.content.Context

import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.UpdatePointListener
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_core.qa.SPToast

import java.net.URL

interface SystemProvider {
    fun isLauncher(): Boolean
    fun getDeviceModel(): String
    fun getManufacturer(): String
    fun getSerial(): String
    fun getDeviceSerialFromAppConfig(): String?
    fun getMacAddress(): String
    fun getAppVersionCode(): Int
    fun getAppVersionName(): String
    fun isNetworkAvailable(): Boolean
    fun getAvailableLanguages(): List<String>
    fun getSystemDefaultLanguage(): String
    fun getTimeFormatList(context: Context): List<String>
    fun getDrmInfo(context: Context): String
    /**
     * Returns nothing directly. Any result reaches versionListener, which may be null.
     */
    fun checkNewVersion(updateActivity: UpdateActivity, versionListener: VersionListener)
    /**
     * apkName names the package to fetch. Progress goes to updatePointListener, which may be null.
     */
    fun downloadAndInstallWithPermission(
        updateActivity: UpdateActivity,
        updatePointListener: UpdatePointListener,
        apkName: String?
    )

    fun getUpdatePath(): String
    fun getPackageAppIconUrl(): String
    /**
     * The only suspending member, so it must be called from a coroutine. isServerConnectionCheck
     * is its blocking counterpart with the arguments in reverse order.
     */
    suspend fun pingConnectionForSure(currentServerHost: String, currentServerUrl: URL): Boolean
    fun isServerConnectionCheck(url: URL, host: String): Boolean

    /**
     * Nullable, so callers must handle the absence of a mode value.
     */
    fun getSystemThemUiMode(): Int?
    fun getApplicationName(): String
    fun getApplicationID(): String
    /**
     * Nullable, so callers must cope with no address being returned.
     */
    fun getExternalIP(): String?
    fun isExoPlayerByDefault(): Boolean
    fun showFullExoplayerLog(): Boolean
    fun showDebugViewInPlayer(): Boolean
    fun showMemoryUsage(): Boolean
    fun isHideTordanorInfo(): Boolean
    fun isDeviceTVBox(): Boolean
    fun getAppLogoID(): Int
    fun getAppLogoIDForDarkTheme(): Int
    fun getFlavourName(): String
    fun isUsePlayreadyDrm(): Boolean
    fun isUseWidevineDrm(): Boolean
    fun isShowAppsSection(): Boolean
    fun getSPToast(): SPToast
    fun isAutoLogin(): Boolean
    fun inAppRegistration(): Boolean
    fun isScreenRecordProtectionEnable(): Boolean
    fun isNPAWEnable(): Boolean
    fun isNeedLogin(): Boolean
    /**
     * The only setter in the interface. isNeedLogin is its matching query.
     */
    fun setNeedLogin(needLogin: Boolean)
    fun isChromeCastOn(): Boolean
}
