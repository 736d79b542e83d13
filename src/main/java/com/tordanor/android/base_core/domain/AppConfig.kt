/*
 * Declares what the app reads as configuration: the default and selected theme, the selected
 * locale and the supported locales.
 */
package com.tordanor.android.base_core.domain

import java.util.Locale

interface AppConfig {
    fun getDefaultAppTheme(): AppTheme
    fun getSelectedAppTheme(): AppTheme
    fun getSelectedLanguageLocale(): Locale
    fun getAppLangsList(): List<Locale>
}
