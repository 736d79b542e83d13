/*
 * Implemented by phone screens that the activity asks to reload their data.
 */
package com.tordanor.android.base_ui.mobile

interface ScreenDataRefresher {
    fun refreshDataScreen()
}
