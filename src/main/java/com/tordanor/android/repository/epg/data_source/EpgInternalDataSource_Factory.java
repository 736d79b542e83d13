/*
 * Dagger factory for EpgInternalDataSource: each get() builds a new source over shared
 * preferences.
 */
package com.tordanor.android.repository.epg.data_source;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Defers the shared-preferences lookup to get() time by storing only its provider. Both get() and
 * the static newInstance reach the same constructor, and create is a static alternative to calling
 * the factory constructor.
 */
public final class EpgInternalDataSource_Factory implements Factory<EpgInternalDataSource> {
  private final Provider<SharedPreferencesGet> sharedPreferencesGetProvider;

  public EpgInternalDataSource_Factory(Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    this.sharedPreferencesGetProvider = sharedPreferencesGetProvider;
  }

  @Override
  public EpgInternalDataSource get() {
    // The provider is consulted on every call, so the new source wraps whatever gateway it returns
    // at that moment.
    return newInstance(sharedPreferencesGetProvider.get());
  }

  public static EpgInternalDataSource_Factory create(Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    return new EpgInternalDataSource_Factory(sharedPreferencesGetProvider);
  }

  public static EpgInternalDataSource newInstance(SharedPreferencesGet sharedPreferencesGet) {
    return new EpgInternalDataSource(sharedPreferencesGet);
  }
}
