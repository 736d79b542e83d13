/*
 * Keeps the mutable state of the main screen frame and turns each UI event into a fresh
 * MainFrameModel snapshot. That state is the theme, the selected navigation item, the selected bar
 * item, bar visibility, whether navigation is enabled and the relogin flag. Every public event
 * method first updates the private fields and records one MainFrameChange telling the view what to
 * do. It then copies the state into a new MainFrameModel, so callers should render the returned
 * model. Navigation is blocked while the current item is an error or login screen, or while
 * navigation is disabled; this governs moveToNavigationItem, backPress and showNavigation. The
 * class also tracks the previous navigation item and a timestamp that allows locked channels.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isSameNavigationGroup
import com.tordanor.android.base_core.qa.SPlog

/**
 * Constructor values are the initial frame state. isTvBox changes how bar visibility is recomputed
 * after a move, and isRelogining defaults to false.
 */
class MainFrameDomainModel(
        private var currentAppTheme: AppTheme,
        private var currentNavigationBarItem: NavigationBarItems,
        private var isNavigationBarVisibility: Boolean,
        private var isNavigationEnable: Boolean,
        private var sessionNavigationBarItemList: List<NavigationBarItems>,
        private var latestMainFrameAction: MainFrameChange,
        internal var currentNavigationItem: NavigationItems,

        private var isTvBox: Boolean = true,
        private var isRelogining: Boolean = false
) {

    /**
     * Set to the item being left on every moveToNavigationItem call, even when the move is
     * refused.
     */
    private var previousNavItem: NavigationItems? = null

    /**
     * Only stored and read through its accessors; no logic in this class consults it.
     */
    private var isNeedRefreshScreen: Boolean = false

    fun isRelogining(): Boolean {
        return isRelogining
    }

    fun changeTheme(appTheme: AppTheme): MainFrameModel {
        if (appTheme == currentAppTheme)
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        else {
            currentAppTheme = appTheme
            latestMainFrameAction = MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS
        }
        // The current bar item fills both bar item slots, because a theme change never moves the
        // selection.
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * While relogging, only the flag changes and the pending action is reset to NOTHING_CHANGED.
     */
    fun onReloginStarted(): MainFrameModel {
        isRelogining = true
        return eraseLastMainFrameAction()
    }

    fun onReloginFinishedFail(): MainFrameModel {
        isRelogining = false
        return eraseLastMainFrameAction()
    }

    /**
     * On success the method returns REFRESH_DATA_ITEM instead of clearing the action as the
     * failure path does.
     */
    fun onReloginFinishedSuccess(): MainFrameModel {
        isRelogining = false
        return refreshCurrentNavigationItem()
    }

    /**
     * This builder and refreshCurrentNavigationItem also pass isRelogining into the snapshot,
     * unlike the other builders.
     */
    fun eraseLastMainFrameAction(): MainFrameModel {
        latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem, isRelogining)
    }

    fun refreshCurrentNavigationItem(): MainFrameModel {
        latestMainFrameAction = MainFrameChange.REFRESH_DATA_ITEM
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem, isRelogining)
    }

    /**
     * Used after login: it installs the session's bar items and the target, then matches a bar
     * entry by exact navigation item only, with no group matching. The bar is hidden in both
     * outcomes.
     */
    fun jumpFromLoginToNavigationItem(navigationItems: NavigationItems, sessionNavigationBarItems: List<NavigationBarItems>): MainFrameModel {
        sessionNavigationBarItemList = sessionNavigationBarItems
        currentNavigationItem = navigationItems
        var navBarItem: NavigationBarItems? = null
        for (item in NavigationBarItems.values()) {
            if (item.navigationItem == navigationItems) {
                navBarItem = item
                break
            }
        }
        if (navBarItem != null) {
            currentNavigationBarItem = navBarItem
            latestMainFrameAction = MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN
            isNavigationBarVisibility = false
        } else {
            latestMainFrameAction = MainFrameChange.NAVIGATE_ONLY
            isNavigationBarVisibility = false
            currentNavigationBarItem = NavigationBarItems.SEARCH
        }

        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, navigationItems)
    }

    /**
     * Passing false for checkErrorOrLoginCurrentState skips the isNavigationPossible gate, which
     * lets callers leave a login or error screen.
     */
    fun moveToNavigationItem(navigationItem: NavigationItems, checkErrorOrLoginCurrentState: Boolean = true): MainFrameModel {
        SPlog.d("MainFrameDomain", "${currentNavigationItem} -> ${navigationItem}")
        // Captured before any change, so the returned model carries both the old bar item and the
        // new one.
        val prevNavigationBarItem = currentNavigationBarItem
        previousNavItem = currentNavigationItem
        // The gate checks the screen being left. A move out of an error or login screen, or one
        // made while navigation is disabled, is refused unless the target is ERROR or the check is
        // off. For example, going from LOGIN to a content item with the default flag gives
        // NOTHING_CHANGED, and the current item stays LOGIN.
        if (NavigationItems.ERROR == navigationItem || !checkErrorOrLoginCurrentState || isNavigationPossible()) {
            val isChangeNavigationItem = currentNavigationItem != navigationItem
            SPlog.d("MainFrameDomain", "isChangeNavigationItem $isChangeNavigationItem ")
            currentNavigationItem = navigationItem

            if (isChangeNavigationItem) {
                var navBarItem: NavigationBarItems? = null
                for (item in NavigationBarItems.values()) {
                    // Entries whose item differs from the target and is either null or in another
                    // group are skipped. The first entry in enum declaration order that equals the
                    // target or shares its navigation group wins.
                    if ((item.navigationItem != navigationItem && item.navigationItem == null) || (item.navigationItem != navigationItem && !isSameNavigationGroup(item.navigationItem!!, navigationItem))) {
                        continue
                    }
                    navBarItem = item
                    break
                }
                if (navBarItem != null) {
                    currentNavigationBarItem = navBarItem
                    latestMainFrameAction = MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM
                } else {
                    latestMainFrameAction = MainFrameChange.NAVIGATE_ONLY
                    currentNavigationBarItem = NavigationBarItems.SEARCH
                }
            } else {
                // When the current item is selected again, an open bar makes the view jump to the
                // first data item; otherwise nothing happens.
                if (isNavigationBarVisibility) {
                    latestMainFrameAction = MainFrameChange.GO_TO_FIRST_DATA_ITEM
                } else {
                    latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
                }
            }
        } else latestMainFrameAction = MainFrameChange.NOTHING_CHANGED

        // True only when the bar is open and the new screen is exactly the selected bar entry's
        // own item, not just a member of its group.
        val isSameNavigationBarItemForSameNavigationItem =
                (currentNavigationItem == currentNavigationBarItem.navigationItem)
                        && isNavigationBarVisibility
        // On non-TV devices the bar follows isNavigationPossible alone. On a TV box it stays shown
        // only in the case above and only when navigation is possible, so reaching a screen
        // matched only by group hides it.
        isNavigationBarVisibility = if (!isTvBox || isSameNavigationBarItemForSameNavigationItem) {
            val isNavPossible = isNavigationPossible()
            isNavPossible
        } else {
            false
        }
        // The bar item captured before the move goes in the third slot, so the model can tell the
        // old selection from the new one.
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, prevNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }


    /**
     * Reads currentNavigationItem, so the answer depends on whether it is called before or after
     * that field is updated.
     */
    private fun isNavigationPossible(): Boolean {
        return NavigationItems.ERROR != currentNavigationItem
                && NavigationItems.LOGIN != currentNavigationItem
                && NavigationItems.LOGIN_BEGIN != currentNavigationItem
                && NavigationItems.LOGIN_CHANGE_PID != currentNavigationItem
                && NavigationItems.LOGIN_SELECT_CREDENTIAL != currentNavigationItem
                && NavigationItems.LOGIN_SECURITY_CODE != currentNavigationItem
                && isNavigationEnable
    }


    /**
     * With an open bar, back offers exit; with a hidden bar, back opens it. When navigation is
     * impossible the bar is hidden, and only the ERROR screen leads on to exit.
     */
    fun backPress(systemProvider: SystemProvider): MainFrameModel {
        if (isNavigationPossible() && isShowNavigationPossible()) {
            if (isNavigationBarVisibility)
                return showExitDialog(systemProvider)
            else {
                latestMainFrameAction = MainFrameChange.SHOW_NAVIGATION_BAR
                isNavigationBarVisibility = true
            }
        } else {
            isNavigationBarVisibility = false
            latestMainFrameAction = MainFrameChange.HIDE_NAVIGATION_BAR
            if (currentNavigationItem == NavigationItems.ERROR) {
                return showExitDialog(systemProvider)
            }
        }

        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * When systemProvider reports a launcher, exit is suppressed and NOTHING_CHANGED is reported;
     * otherwise the action is EXIT.
     */
    fun showExitDialog(systemProvider: SystemProvider): MainFrameModel {
        if (systemProvider.isLauncher()) {
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        } else {
            latestMainFrameAction = MainFrameChange.EXIT
        }
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    fun showNavigation(): MainFrameModel {
        SPlog.d("Navigation", " showNavigation isNavigationPossible ${isNavigationPossible()} isShowNavigationPossible ${isShowNavigationPossible()} isNavigationBarVisibility ${isNavigationBarVisibility}")
        // isShowNavigationPossible always returns true, so only isNavigationPossible decides here;
        // when it fails, the bar is forced hidden.
        if (isNavigationPossible() && isShowNavigationPossible()) {
            if (isNavigationBarVisibility) {
                latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
            } else {
                isNavigationBarVisibility = true
                latestMainFrameAction = MainFrameChange.SHOW_NAVIGATION_BAR
            }
        } else {
            latestMainFrameAction = MainFrameChange.HIDE_NAVIGATION_BAR
            isNavigationBarVisibility = false
        }

        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    fun hideNavigation(): MainFrameModel {
        SPlog.d("Navigation", " hideNavigation() isNavigationPossible ${isNavigationPossible()} isShowNavigationPossible ${isShowNavigationPossible()}")
        // Hiding is reported only when the bar was shown, so repeated calls yield NOTHING_CHANGED.
        if (isNavigationBarVisibility) {
            isNavigationBarVisibility = false
            latestMainFrameAction = MainFrameChange.HIDE_NAVIGATION_BAR
        } else {
            latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        }

        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * Changes nothing, so the snapshot's action is whatever the last event left behind.
     */
    fun getCurrentState(): MainFrameModel {
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }

    /**
     * Resets the action so this snapshot does not replay the previous event; the new flag takes
     * effect at the next navigation check.
     */
    fun enableNavigation(enable: Boolean): MainFrameModel {
        isNavigationEnable = enable
        latestMainFrameAction = MainFrameChange.NOTHING_CHANGED
        return MainFrameModel(currentAppTheme, sessionNavigationBarItemList, currentNavigationBarItem, currentNavigationBarItem, isNavigationBarVisibility, latestMainFrameAction, currentNavigationItem)
    }


    /**
     * Epoch-millisecond timestamp set through setLastLockedTime; null means it is unset and locked
     * channels are not allowed.
     */
    private var lastTimeLockedPinAllow: Long? = null
    private val maxAcceptableIntervalForLockedPin = 30 * 60 * 1000 // 30 Min

    internal fun setLastLockedTime(value: Long?) {
        lastTimeLockedPinAllow = value
    }

    /**
     * Allowed while less than the interval has passed. A value of 1,000,000 ms gives true until
     * the clock reaches 2,800,000 ms, and false from then on.
     */
    fun isLockedChannelEnable(): Boolean {
        if (lastTimeLockedPinAllow != null) {
            if (lastTimeLockedPinAllow!! + maxAcceptableIntervalForLockedPin > System.currentTimeMillis()) {
                return true
            }
        }
        return false
    }

    fun getPreviousNavItem(): NavigationItems? {
        return previousNavItem
    }

    fun isNeedRefreshScreen(): Boolean {
        return isNeedRefreshScreen
    }

    fun setIsNeedRefreshScreen(isNeedRefreshScreen: Boolean) {
        this.isNeedRefreshScreen = isNeedRefreshScreen
    }

    fun setPreviousNavItem(navigationItems: NavigationItems) {
        previousNavItem = navigationItems
    }

    /**
     * Runs the full move with the default login/error check and discards the returned model, so
     * only the internal state changes.
     */
    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        moveToNavigationItem(fragmentNavigationItemIdentification)
    }

    private fun isShowNavigationPossible(): Boolean {
        return true
    }


    /**
     * The instruction the view reads from each MainFrameModel; each event method above sets one of
     * these values.
     */
    enum class MainFrameChange {
        NOTHING_CHANGED,
        REDRAWING,
        REDRAW_THEME_DEPENDENT_VIEWS,
        CHANGE_NAVIGATION_BAR_ITEM,
        CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN,
        NAVIGATE_ONLY,
        GO_TO_FIRST_DATA_ITEM,
        REFRESH_DATA_ITEM,
        HIDE_NAVIGATION_BAR,
        SHOW_NAVIGATION_BAR,
        EXIT
    }

}
