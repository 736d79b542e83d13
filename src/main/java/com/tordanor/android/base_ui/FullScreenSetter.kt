/*
 * Implemented by the phone activity: lets a player screen switch the window to full screen and
 * back.
 */
package com.tordanor.android.base_ui

interface FullScreenSetter {
    fun setFullScreen()
    fun clearFullScreen()
}
