/*
 * Sorts app themes into dark and non-dark with one top-level check.
 */
package com.tordanor.android.base_core.domain

fun isDarkTheme(currentTheme: AppTheme?): Boolean {
    return when (currentTheme) {
        AppTheme.MOBILE_DARK_DEFAULT_THEME,
        AppTheme.MOBILE_GRAY_MINT_THEME,
        AppTheme.ATB_DARK_THEME,
        AppTheme.ATB_SUNSET_SAPPHIRE_THEME,
        AppTheme.ATB_FOREST_DARK,
        AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME,
        AppTheme.ATB_TWILIGHT_SERPENTINE -> {
            true
        }
        else -> {
            false
        }
    }
}
