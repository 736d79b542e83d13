/*
 * Supplies app configuration: a one-entry language list and the theme to use. The theme depends on
 * the stored theme name, whether the device is a TV box and, above API 28, the system night mode.
 * getSelectedAppTheme reads the stored name, swaps in a default name when needed, and resolves it
 * through getAppTheme. getAppTheme maps unrecognised names to a device-specific dark theme.
 * getDefaultAppTheme builds the default from the system UI mode alone, ignoring stored
 * preferences.
 */
package com.tordanor.android

import android.content.res.Configuration
import android.os.Build
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import java.util.Locale
import javax.inject.Inject

class AppConfigImpl @Inject constructor(
    private val systemProvider: SystemProvider,
    private val sharedPreferences: TordanorSharedPreferences
) : AppConfig {

    private val appLanguages: List<Locale> = listOf(
        Locale.ENGLISH
    )

    /**
     * Sorting uses each locale's display language in the device's default locale, so with a single
     * entry the result is always [ENGLISH].
     */
    override fun getAppLangsList(): List<Locale> = appLanguages.sortedBy { it.displayLanguage }

    /**
     * Returns English regardless of the list or any stored setting.
     */
    override fun getSelectedLanguageLocale(): Locale = Locale.ENGLISH

    override fun getSelectedAppTheme(): AppTheme {
        val tvBox = systemProvider.isDeviceTVBox()
        val themeName = sharedPreferences.getStoredAppTheme()
        // The default name replaces the stored one when nothing is stored, or when a non-TV device
        // has the default-theme flag checked. On a TV box the flag is ignored. Example: a mobile
        // device with stored "MOBILE_DARK_DEFAULT_THEME" and the flag on gets the night-mode
        // default instead.
        val defaulNamet = if (themeName.isNullOrEmpty() || (tvBox.not() && sharedPreferences.isDefaultThemeChecked())) getDefaultAppThemeName() else themeName
        return getAppTheme(tvBox, defaulNamet)
    }

    private fun getAppTheme(isTvBox: Boolean, themeName: String): AppTheme {
        return try {
            // Enum valueOf throws IllegalArgumentException for any name that is not a constant,
            // which the catch turns into the device's dark fallback.
            AppTheme.valueOf(themeName)
        } catch (ex: Exception) {
            SPlog.d("SeplexSharedPreferences", "Restore Theme Error")
            if (isTvBox) AppTheme.ATB_TWILIGHT_SERPENTINE else AppTheme.MOBILE_DARK_DEFAULT_THEME
        }
    }

    override fun getDefaultAppTheme(): AppTheme {
        // SDK_INT above 28 means API 29 or later, where the system night mode decides dark versus
        // light; older devices always get the dark default.
        return if(Build.VERSION.SDK_INT > 28) {
            when (systemProvider.getSystemThemUiMode()) {
                Configuration.UI_MODE_NIGHT_YES-> { if (systemProvider.isDeviceTVBox()) getDefaultAtbDarkTheme() else getDefaultMobileDarkTheme() }
                else -> { if (systemProvider.isDeviceTVBox()) getDefaultAtbLightTheme() else getDefaultMobileLightTheme() }
            }
        } else {
            if (systemProvider.isDeviceTVBox()) getDefaultAtbDarkTheme() else getDefaultMobileDarkTheme()
        }
    }
    private fun getDefaultAppThemeName(): String {
        return if(Build.VERSION.SDK_INT > 28) {
            when (systemProvider.getSystemThemUiMode()) {
                // TV boxes get ATB_TWILIGHT_SERPENTINE in both night-mode branches, so only mobile
                // devices follow the system mode here.
                Configuration.UI_MODE_NIGHT_YES-> { if (systemProvider.isDeviceTVBox()) AppTheme.ATB_TWILIGHT_SERPENTINE.name else AppTheme.MOBILE_DARK_DEFAULT_THEME.name }
                else -> { if (systemProvider.isDeviceTVBox()) AppTheme.ATB_TWILIGHT_SERPENTINE.name else AppTheme.MOBILE_LIGHT_DEFAULT_THEME.name }
            }
        } else {
            if (systemProvider.isDeviceTVBox()) AppTheme.ATB_TWILIGHT_SERPENTINE.name else AppTheme.MOBILE_DARK_DEFAULT_THEME.name
        }
    }

    private fun getDefaultAtbDarkTheme(): AppTheme = try { AppTheme.valueOf(AppTheme.ATB_TWILIGHT_SERPENTINE.name) } catch (ex: Exception) { AppTheme.ATB_TWILIGHT_SERPENTINE }

    /**
     * Resolves to the same constant as getDefaultAtbDarkTheme.
     */
    private fun getDefaultAtbLightTheme(): AppTheme = try { AppTheme.valueOf(AppTheme.ATB_TWILIGHT_SERPENTINE.name) } catch (ex: Exception) { AppTheme.ATB_TWILIGHT_SERPENTINE }

    private fun getDefaultMobileDarkTheme(): AppTheme =
        try {
            AppTheme.valueOf(AppTheme.MOBILE_DARK_DEFAULT_THEME.name)
        } catch (ex: Exception) {
            AppTheme.MOBILE_DARK_DEFAULT_THEME
        }

    private fun getDefaultMobileLightTheme(): AppTheme =
        try {
            AppTheme.valueOf(AppTheme.MOBILE_LIGHT_DEFAULT_THEME.name)
        } catch (ex: Exception) {
            AppTheme.MOBILE_LIGHT_DEFAULT_THEME
        }
}
