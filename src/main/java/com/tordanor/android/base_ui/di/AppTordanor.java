/*
 * What the application object hands to every screen: the Dagger graph and its feature
 * subcomponents, the error, announcement and theme observers, the system and dictionary providers
 * and the app configuration. Written in Java so that callers may read each member either as a
 * getter or as a property.
 */
package com.tordanor.android.base_ui.di;

import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.base_ui.ThemeObservable;

public interface AppTordanor {

    ApplicationComponent getApplicationComponent();

    AppComponentsHolder getSubComponents();

    ErrorProcessing getErrorObserver();

    AnnouncementsProcessing getAnnouncementObserver();

    ThemeObservable getThemeObservable();

    SystemProvider getAppSystemProvider();

    DictionaryProvider getAppDictionaryProvider();

    AppConfig getAppConfig();
}
