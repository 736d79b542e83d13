/*
 * Builds SettingsUseCase objects for Dagger injection from a SettingsRepository, a core
 * SystemProvider and an AppConfig provider; each get() constructs a new use case.
 */
package com.tordanor.android.settings_core;

import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps three providers and resolves the repository, the system provider and the app config only
 * inside get(), passing them in that order to newInstance. The public constructor and the static
 * create produce the same factory.
 */
public final class SettingsUseCase_Factory implements Factory<SettingsUseCase> {
  private final Provider<SettingsRepository> repositoryProvider;

  /**
   * Holds a Provider of SystemProvider; calling get() on it yields the system dependency itself,
   * not another factory.
   */
  private final Provider<SystemProvider> systemProvider;

  private final Provider<AppConfig> appConfigProvider;

  public SettingsUseCase_Factory(Provider<SettingsRepository> repositoryProvider,
      Provider<SystemProvider> systemProvider, Provider<AppConfig> appConfigProvider) {
    this.repositoryProvider = repositoryProvider;
    this.systemProvider = systemProvider;
    this.appConfigProvider = appConfigProvider;
  }

  @Override
  public SettingsUseCase get() {
    // Arguments are resolved left to right, repository first and app config last, and a new use
    // case is constructed on each call.
    return newInstance(repositoryProvider.get(), systemProvider.get(), appConfigProvider.get());
  }

  public static SettingsUseCase_Factory create(Provider<SettingsRepository> repositoryProvider,
      Provider<SystemProvider> systemProvider, Provider<AppConfig> appConfigProvider) {
    return new SettingsUseCase_Factory(repositoryProvider, systemProvider, appConfigProvider);
  }

  public static SettingsUseCase newInstance(SettingsRepository repository,
      SystemProvider systemProvider, AppConfig appConfig) {
    return new SettingsUseCase(repository, systemProvider, appConfig);
  }
}
