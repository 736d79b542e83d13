/*
 * Implemented by the host activities: hands screens the app configuration (language, theme).
 * Written in Java so that callers may read it as a property.
 */
package com.tordanor.android.base_ui.common;

import com.tordanor.android.base_core.domain.AppConfig;

public interface AppConfigProvider {
    AppConfig getAppConfig();
}
