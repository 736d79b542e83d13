/*
 * Implemented by the STB activity, which owns the splash overlay that login shows and hides.
 */
package com.tordanor.android.base_ui.stb

interface SplashScreenOwner {
    fun showSplashScreen()
    fun hideSplashScreen()
}
