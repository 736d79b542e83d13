/*
 * Dagger factory for SettingsSharedPrefDataSource: each get() builds a new source over shared
 * preferences.
 */
package com.tordanor.android.repository.settings.data_source;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Stores only the shared-preferences provider and resolves it on each get(). create is a static
 * alternative to the constructor, and newInstance holds the one constructor call.
 */
public final class SettingsSharedPrefDataSource_Factory implements Factory<SettingsSharedPrefDataSource> {
  private final Provider<SharedPreferencesGet> sharedPreferencesGetProvider;

  public SettingsSharedPrefDataSource_Factory(Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    this.sharedPreferencesGetProvider = sharedPreferencesGetProvider;
  }

  @Override
  public SettingsSharedPrefDataSource get() {
    // The provider is read on every call, so each returned source wraps whatever gateway the
    // provider yields at that time.
    return newInstance(sharedPreferencesGetProvider.get());
  }

  public static SettingsSharedPrefDataSource_Factory create(Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    return new SettingsSharedPrefDataSource_Factory(sharedPreferencesGetProvider);
  }

  /**
   * Can be called directly with an existing gateway.
   */
  public static SettingsSharedPrefDataSource newInstance(SharedPreferencesGet sharedPreferencesGet) {
    return new SettingsSharedPrefDataSource(sharedPreferencesGet);
  }
}
