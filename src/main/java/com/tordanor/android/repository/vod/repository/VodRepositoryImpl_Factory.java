/*
 * Builds VodRepositoryImpl for Dagger, giving it a network data source, a database data source and
 * a SharedPreferencesGet accessor. The providers are kept as fields and only resolved inside
 * get(), one set per repository created.
 */
package com.tordanor.android.repository.vod.repository;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.vod.data_source.VodDbDataSource;
import com.tordanor.android.repository.vod.data_source.VodNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodRepositoryImpl_Factory implements Factory<VodRepositoryImpl> {
  private final Provider<VodNetDataSource> netDataSourceProvider;

  private final Provider<VodDbDataSource> dbDataSourceProvider;

  private final Provider<SharedPreferencesGet> sharedPreferencesProvider;

  public VodRepositoryImpl_Factory(Provider<VodNetDataSource> netDataSourceProvider,
      Provider<VodDbDataSource> dbDataSourceProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider) {
    this.netDataSourceProvider = netDataSourceProvider;
    this.dbDataSourceProvider = dbDataSourceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  /**
   * Each call queries the net, db and preferences providers in that order and returns a fresh
   * VodRepositoryImpl.
   */
  @Override
  public VodRepositoryImpl get() {
    return new VodRepositoryImpl(netDataSourceProvider.get(), dbDataSourceProvider.get(), sharedPreferencesProvider.get());
  }

  /**
   * Only wraps the providers; no dependency is created until get() is invoked on the returned
   * factory.
   */
  public static VodRepositoryImpl_Factory create(
      Provider<VodNetDataSource> netDataSourceProvider,
      Provider<VodDbDataSource> dbDataSourceProvider,
      Provider<SharedPreferencesGet> sharedPreferencesProvider) {
    return new VodRepositoryImpl_Factory(netDataSourceProvider, dbDataSourceProvider, sharedPreferencesProvider);
  }

  /**
   * Arguments pass positionally to the constructor, so the net, db, preferences order must be
   * kept.
   */
  public static VodRepositoryImpl newInstance(VodNetDataSource netDataSource,
      VodDbDataSource dbDataSource, SharedPreferencesGet sharedPreferences) {
    return new VodRepositoryImpl(netDataSource, dbDataSource, sharedPreferences);
  }
}
