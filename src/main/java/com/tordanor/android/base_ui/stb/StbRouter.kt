/*
 * Declares the navigation contract that set-top-box screens use to drive their host. It covers
 * moving between NavigationItems, showing, hiding or enabling the navigation bar, and reporting
 * screen start and stop with an optional session refresh. It also registers a ScreenDataRefresher
 * and provides session-level actions such as changing language, logging out, showing the exit
 * dialog and opening Wi-Fi settings.
 */
package com.tordanor.android.base_ui.stb

import androidx.fragment.app.Fragment

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.OutSideEventManager

interface StbRouter {

    fun enableNavigation(enable: Boolean)

    fun showNavigationBar()

    fun hideNavigationBar()

    fun getCurrentNavItem(): NavigationItems?

    fun getPreviousNavItem(): NavigationItems?

    fun changeLanguage(language: String)

    fun setOutSideEventListener(outSideEventManager: OutSideEventManager?)

    fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)

    /**
     * checkLatestRefreshSessionTime defaults to true, so callers that pass only the first three
     * arguments get that setting.
     */
    fun onStartScreen(screen: Fragment?, navigationItem: NavigationItems, isNeedRefreshSession: Boolean, checkLatestRefreshSessionTime: Boolean = true)

    fun addScreenDataRefresher(screenDataRefresher: ScreenDataRefresher?)

    /**
     * Takes no argument, so it cannot single out one refresher among several.
     */
    fun removeScreenDataRefresher()

    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems)

    fun isNavBarFocused(): Boolean

    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems, )

    fun isMaintenanceInProgress(): Boolean

    fun isActivityRestored() : Boolean

    fun reAttaching(navigationItem: NavigationItems)

    fun logoutAndClearAll()

    fun showExitDialog()

    fun showWifiSettings()
}
