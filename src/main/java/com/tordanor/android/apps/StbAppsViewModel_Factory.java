/*
 * Creates StbAppsViewModel for the injection graph from its SystemProvider; each get returns a new view model.
 */
package com.tordanor.android.apps;

import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Only the provider of SystemProvider is kept, so each get resolves it again and hands the result
 * to a new StbAppsViewModel.
 */
public final class StbAppsViewModel_Factory implements Factory<StbAppsViewModel> {
  private final Provider<SystemProvider> systemProviderProvider;

  public StbAppsViewModel_Factory(Provider<SystemProvider> systemProviderProvider) {
    this.systemProviderProvider = systemProviderProvider;
  }

  @Override
  public StbAppsViewModel get() {
    return newInstance(systemProviderProvider.get());
  }

  public static StbAppsViewModel_Factory create(Provider<SystemProvider> systemProviderProvider) {
    return new StbAppsViewModel_Factory(systemProviderProvider);
  }

  /**
   * newInstance takes a SystemProvider that is already resolved, which is how get builds the view
   * model after calling the provider.
   */
  public static StbAppsViewModel newInstance(SystemProvider systemProvider) {
    return new StbAppsViewModel(systemProvider);
  }
}
