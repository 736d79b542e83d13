/*
 * Holds one snapshot of main frame state: theme, bar items, the previous and newly selected bar
 * item, bar visibility, the triggering change and a relogin progress flag.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems

class MainFrameModel(
    var newAppTheme: AppTheme,
    val navigationItems: List<NavigationBarItems>,
    val oldNavigationBarItem: NavigationBarItems,
    val newNavigationBarItem: NavigationBarItems,
    val isNavigationBarVisible: Boolean,
    val mainFrameAction: MainFrameDomainModel.MainFrameChange,
    val navigationItem: NavigationItems,
    val isReloginProgressVisible: Boolean = false,
)
