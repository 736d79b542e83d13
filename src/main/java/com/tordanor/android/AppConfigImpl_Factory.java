/*
 * Dagger factory for AppConfigImpl: each get() builds a new AppConfigImpl from the current values
 * of its providers.
 */
package com.tordanor.android;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The factory holds Provider objects rather than values, so both dependencies are resolved only
 * when get is called, not when the factory is built.
 */
public final class AppConfigImpl_Factory implements Factory<AppConfigImpl> {
  private final Provider<SystemProvider> systemProviderProvider;

  private final Provider<TordanorSharedPreferences> sharedPreferencesProvider;

  public AppConfigImpl_Factory(Provider<SystemProvider> systemProviderProvider, Provider<TordanorSharedPreferences> sharedPreferencesProvider) {
    this.systemProviderProvider = systemProviderProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public AppConfigImpl get() {
    // The system provider is resolved before the shared preferences, and the two values are passed
    // in the order of AppConfigImpl's constructor.
    return newInstance(systemProviderProvider.get(), sharedPreferencesProvider.get());
  }

  /**
   * create only wraps the constructor; it stores the two providers without resolving them.
   */
  public static AppConfigImpl_Factory create(Provider<SystemProvider> systemProviderProvider, Provider<TordanorSharedPreferences> sharedPreferencesProvider) {
    return new AppConfigImpl_Factory(systemProviderProvider, sharedPreferencesProvider);
  }

  /**
   * newInstance builds an AppConfigImpl from values that are already resolved, which is what get
   * does after calling both providers.
   */
  public static AppConfigImpl newInstance(SystemProvider systemProvider, TordanorSharedPreferences sharedPreferences) {
    return new AppConfigImpl(systemProvider, sharedPreferences);
  }
}
