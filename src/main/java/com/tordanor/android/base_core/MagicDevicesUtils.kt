/*
 * Answers device and app questions from Build fields and fixed application ids, so callers can
 * branch on the hardware or on which app is running.
 */
package com.tordanor.android.base_core

import android.os.Build

object MagicDevicesUtils {
    private val isThemeSelectionEnable: Boolean = true
    fun isAmazon(): Boolean {
        return Build.BRAND == "Amazon" || Build.MANUFACTURER == "Amazon"
    }

    private fun isAmlogic(): Boolean {
        return Build.HARDWARE == "amlogic"
    }

    fun isCustomKeyboard(): Boolean {
        return isAmazon()
    }

    /**
     * One app id keeps its player options under a separate shared-preferences name, and every
     * other id shares the default.
     */
    fun getSharedPrefNameForPlayerOption(appId: String): String = when (appId) {
        "com.artmotionlauncher.android" -> "Player_Option_V2"
        else -> "Player_Option"
    }

    fun isThemeSelectionEnable(): Boolean {
        return isThemeSelectionEnable
    }

    fun isLibraryWhiteList(applicationId: String): Boolean = applicationId == "com.htvpinoy.android"

    const val version = 3

    fun isTordanorSPA210(): Boolean {
        // True only when device, model and product all equal the same string.
        return (android.os.Build.DEVICE == "p212" && android.os.Build.MODEL == "p212" && android.os.Build.PRODUCT == "p212")
    }
}
