/*
 * Dagger factory for CatchupInternalDataSource: each get() builds a new source over shared
 * preferences and the catch-up database source.
 */
package com.tordanor.android.repository.catchup.data_source;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps providers for shared preferences and the catch-up database source and resolves them only
 * inside get(), so the factory can be created before either dependency is read. Factories built by
 * get() or by create both lead to newInstance, the one place that calls the constructor.
 */
public final class CatchupInternalDataSource_Factory implements Factory<CatchupInternalDataSource> {
  private final Provider<SharedPreferencesGet> sharedPreferencesGetProvider;

  private final Provider<CatchupDbSource> dbSourceProvider;

  public CatchupInternalDataSource_Factory(Provider<SharedPreferencesGet> sharedPreferencesGetProvider, Provider<CatchupDbSource> dbSourceProvider) {
    this.sharedPreferencesGetProvider = sharedPreferencesGetProvider;
    this.dbSourceProvider = dbSourceProvider;
  }

  @Override
  public CatchupInternalDataSource get() {
    // Preferences are requested before the database source because arguments are evaluated left to
    // right. Each call yields a separate source object.
    return newInstance(sharedPreferencesGetProvider.get(), dbSourceProvider.get());
  }

  public static CatchupInternalDataSource_Factory create(Provider<SharedPreferencesGet> sharedPreferencesGetProvider, Provider<CatchupDbSource> dbSourceProvider) {
    return new CatchupInternalDataSource_Factory(sharedPreferencesGetProvider, dbSourceProvider);
  }

  public static CatchupInternalDataSource newInstance(SharedPreferencesGet sharedPreferencesGet, CatchupDbSource dbSource) {
    return new CatchupInternalDataSource(sharedPreferencesGet, dbSource);
  }
}
