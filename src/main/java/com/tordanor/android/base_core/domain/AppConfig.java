/*
 * Declares what the app reads as configuration: the default and selected theme, the selected
 * locale and the supported locales. Declared in Java so that callers read these both as
 * properties (selectedAppTheme) and as getter calls.
 */
package com.tordanor.android.base_core.domain;

import java.util.List;
import java.util.Locale;

public interface AppConfig {
    AppTheme getDefaultAppTheme();

    AppTheme getSelectedAppTheme();

    Locale getSelectedLanguageLocale();

    List<Locale> getAppLangsList();
}
