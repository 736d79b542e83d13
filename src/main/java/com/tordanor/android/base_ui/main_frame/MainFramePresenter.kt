/*
 * Declares what the main frame screen calls on to log in and refresh the session, move between
 * navigation items, read feature and device flags, pick the theme and logo, and reach the
 * maintenance, update, statistics and network-checking helpers. NetworkCheckingPresenterImpl works
 * through this contract: it reads and posts navigation state through the main frame model and
 * calls reLoginInBg once a lost connection comes back.
 */
package com.tordanor.android.base_ui.main_frame

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import kotlinx.coroutines.CoroutineScope

interface MainFramePresenter {
    fun loginSimple(outSideListener: OutSideLoginListener?)
    fun continueSession()
    /**
     * The network checker reads the current navigation item from this model, and on the
     * implementation it is writable: refreshed navigation items are posted into it from
     * NetworkCheckingPresenterImpl.
     */
    fun getMainFrameModel(): LiveData<MainFrameModel>
    fun moveToNavigationItem(navigationItems: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)
    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems)
    fun enableNavigation(enable: Boolean)
    fun showNavigationMenu()
    fun hideNavigationMenu()
    fun isShouldShowNavigationMenu(): Boolean
    fun isLauncher(): Boolean
    fun getAnnouncements()
    fun getAppLogoId(themeValue: AppTheme?): Int
    fun getAppLogoURL(): String
    fun getPreviousNavItem(): NavigationItems?
    fun changeTheme(appTheme: AppTheme)
    fun onStartScreen(
        fragmentInstance: Fragment?,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean,
        checkLatestRefreshSessionTime: Boolean = true
    )

    fun isNeedLogin(): Boolean
    fun onStopScreen(fragmentInstance: Fragment?, fragmentNavigationItems: NavigationItems)
    fun isLockedChannelEnableWithThisPid(value: String?): Boolean
    fun isTVEnable(): Boolean
    fun isVodEnable(): Boolean
    fun isCatchupEnable(): Boolean
    fun isEpgEnable(): Boolean
    fun isLibraryEnable(): Boolean
    fun isInAppRegistration(): Boolean
    fun isScreenRecordProtectionEnable(): Boolean
    fun initData(viewModelScope: CoroutineScope, maintenanceListener: MaintenanceListener?)
    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState
    /**
     * Returns the helper that checks whether the server can be reached and drives the
     * wait-for-network screen state.
     */
    fun getNetworkCheckingPresenter(): NetworkCheckingPresenter
    fun saveAppLanguage(language: String)
    fun setDefaultLockedValue()
    fun checkNewVersion(activity: UpdateActivity, versionListener: VersionListener)
    fun getStatGather(): StatisticGather
    fun showMemoryUsage(): Boolean
    fun isDeviceTvBox(): Boolean
    fun clearAppLogoUrl()
    fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager?)
    fun isLogining(): Boolean
    fun backPress()

    /**
     * Called by NetworkCheckingPresenterImpl after a successful connection check when the current
     * screen is not in the login group.
     */
    fun reLoginInBg()
    fun refreshSession()
    fun showExitDialog()
}
