/*
 * Dagger factory for LoginSharedPrefDataSource: each get() builds a new source over shared
 * preferences.
 */
package com.tordanor.android.repository.login.data_source;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Stores the shared-preferences provider without touching it. get() resolves it and hands it to
 * newInstance, while create offers a static route to the same factory constructor.
 */
public final class LoginSharedPrefDataSource_Factory implements Factory<LoginSharedPrefDataSource> {
  private final Provider<SharedPreferencesGet> sharedPreferencesGetProvider;

  public LoginSharedPrefDataSource_Factory(Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    this.sharedPreferencesGetProvider = sharedPreferencesGetProvider;
  }

  @Override
  public LoginSharedPrefDataSource get() {
    // Resolution happens here rather than in the constructor, so the factory can exist before the
    // preferences gateway is read.
    return newInstance(sharedPreferencesGetProvider.get());
  }

  public static LoginSharedPrefDataSource_Factory create(Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    return new LoginSharedPrefDataSource_Factory(sharedPreferencesGetProvider);
  }

  /**
   * Returns a new source on every call; this class does no caching.
   */
  public static LoginSharedPrefDataSource newInstance(SharedPreferencesGet sharedPreferencesGet) {
    return new LoginSharedPrefDataSource(sharedPreferencesGet);
  }
}
