/*
 * Lists the callbacks a screen receives for outside events: keys, back presses, navigation menu
 * changes, restore, maintenance end and stop signals. Everything except getCurrentNavItemFromFragment
 * has a default, so implementers override only what they need.
 */
package com.tordanor.android.base_ui.common

import android.view.KeyEvent
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog

interface OutSideEventManager {
    fun getCurrentNavItemFromFragment(): NavigationItems?
    fun getPreviousNavItemFromFeatureStack(): NavigationItems? = null

    fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
    /**
     * False means the back press was not handled.
     */
    fun onBackPressed(): Boolean {
        return false
    }

    fun onResetLastSelectionLogic() {}
    fun onRestored() {}
    fun onNavigationMenuShow() {}
    fun onNavigationMenuIsHided() {}
    fun onMaintenanceFinished() {}

    fun onStopLogicForExternalMoving() {
        SPlog.d("OutSide", "onStopLogicForExternalMoving")
    }

    fun onInFeatureStopLogic() {
        SPlog.d("OutSide", "onInFeatureStopLogic")
    }
}
