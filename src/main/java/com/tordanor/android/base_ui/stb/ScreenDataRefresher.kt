/*
 * Implemented by STB screens that the activity asks to reload: refreshDataScreen rebuilds the
 * screen's views and data, onRefreshScreenData refreshes only its data.
 */
package com.tordanor.android.base_ui.stb

interface ScreenDataRefresher {
    fun refreshDataScreen()
    fun onRefreshScreenData()
}
