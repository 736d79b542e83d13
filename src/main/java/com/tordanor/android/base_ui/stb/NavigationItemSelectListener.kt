/*
 * Receives every request to move to a navigation item, from the bar, the keys or a screen.
 */
package com.tordanor.android.base_ui.stb

import com.tordanor.android.base_core.domain.NavigationItems

interface NavigationItemSelectListener {
    fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean)
}
