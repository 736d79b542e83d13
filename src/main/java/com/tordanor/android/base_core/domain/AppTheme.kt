/*
 * The app themes: the mobile themes, the ATB (set-top box) themes and EVA, and their split into
 * dark and non-dark with one top-level check.
 */
package com.tordanor.android.base_core.domain

enum class AppTheme {
    MOBILE_LIGHT_DEFAULT_THEME,
    MOBILE_DARK_DEFAULT_THEME,
    MOBILE_GRAY_MINT_THEME,
    MOBILE_RED_SPARK_THEME,
    ATB_LIGHT_DEFAULT_THEME,
    ATB_DARK_THEME,
    ATB_SUNSET_SAPPHIRE_THEME,
    ATB_MIDNIGHT_MOUNTAIN_THEME,
    ATB_MIDDAY_MOUNTAIN_THEME,
    ATB_FOREST_DARK,
    ATB_FOREST_LIGHT,
    ATB_TWILIGHT_SERPENTINE,
    EVA
}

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

@JvmName("isDarkThemeOf")
fun AppTheme?.isDarkTheme(): Boolean = isDarkTheme(this)
