/*
 * Dagger factory for SettingsRepositoryImpl: each get() builds a new repository over the settings
 * preference source and the login network source.
 */
package com.tordanor.android.repository.settings;

import com.tordanor.android.repository.login.data_source.LoginNetDataSource;
import com.tordanor.android.repository.settings.data_source.SettingsSharedPrefDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Combines a settings shared-preference source provider with a login network source provider and
 * resolves both only in get(). Both are forwarded in that order to newInstance, the single place
 * that calls the repository constructor.
 */
public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<SettingsSharedPrefDataSource> dataSourceProvider;

  /**
   * Supplies the login network source that the settings repository receives as its second
   * argument.
   */
  private final Provider<LoginNetDataSource> dataLoginNetDataSourceProvider;

  public SettingsRepositoryImpl_Factory(Provider<SettingsSharedPrefDataSource> dataSourceProvider, Provider<LoginNetDataSource> dataLoginNetDataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.dataLoginNetDataSourceProvider = dataLoginNetDataSourceProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    // Under left-to-right argument evaluation, the preference source is resolved first and the
    // login source second. The repository is new on each call.
    return newInstance(dataSourceProvider.get(), dataLoginNetDataSourceProvider.get());
  }

  public static SettingsRepositoryImpl_Factory create(Provider<SettingsSharedPrefDataSource> dataSourceProvider, Provider<LoginNetDataSource> dataLoginNetDataSourceProvider) {
    return new SettingsRepositoryImpl_Factory(dataSourceProvider, dataLoginNetDataSourceProvider);
  }

  /**
   * Static, so code already holding both sources can bypass the providers.
   */
  public static SettingsRepositoryImpl newInstance(SettingsSharedPrefDataSource dataSource, LoginNetDataSource dataLoginNetDataSource) {
    return new SettingsRepositoryImpl(dataSource, dataLoginNetDataSource);
  }
}
