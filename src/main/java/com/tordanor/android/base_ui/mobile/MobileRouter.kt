/*
 * Contract for mobile navigation. It covers moving to a navigation item with or without a Bundle
 * of arguments, reading the current and previous items, showing, hiding or disabling the
 * navigation menu, and having screens report when they start and stop. It also exposes language
 * change, exit and logout, maintenance and cold-start checks, and a Cast session.
 */
package com.tordanor.android.base_ui.mobile

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.android.gms.cast.framework.CastSession
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.OutSideEventManager

interface MobileRouter {

    fun moveTo(
        navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean,
        args: Bundle
    )

    fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)

    fun getCurrentNavItem(): NavigationItems?

    fun getPreviousNavItem(): NavigationItems?

    fun reAttaching(navigationItem: NavigationItems)

    fun showNavigationMenu()

    fun hideNavigationMenu()

    fun enableNavigation(enable: Boolean)

    fun changeLanguage(lang: String)

    fun showExitDialog()

    fun isColdStart(): Boolean

    fun onStartScreen(
        screen: Fragment,
        navigationItem: NavigationItems,
        isNeedRefreshSession: Boolean
    )
    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems)

    fun setScreenDataRefresher(screenDataRefresher: ScreenDataRefresher?)

    fun isMaintenanceInProgress(): Boolean

    /**
     * The return type allows null, so callers must handle the case where no Cast session is
     * available.
     */
    fun getRemoteSession(): CastSession?

    fun setOutSideEventListener(outSideEventManager: OutSideEventManager?)

    fun logoutAndClearAll()
}
