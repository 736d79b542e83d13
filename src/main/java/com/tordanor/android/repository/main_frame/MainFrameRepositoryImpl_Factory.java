/*
 * Dagger factory for MainFrameRepositoryImpl: each get() builds a new repository over shared
 * preferences, the main frame network source and the login network source.
 */
package com.tordanor.android.repository.main_frame;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;
import com.tordanor.android.repository.login.data_source.LoginNetDataSource;
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Gathers three providers (shared preferences, the main frame network source and the login network
 * source) and resolves all three only when get() runs. The resolved values go to newInstance in
 * that fixed order, which is also the repository constructor's parameter order.
 */
public final class MainFrameRepositoryImpl_Factory implements Factory<MainFrameRepositoryImpl> {
  private final Provider<SharedPreferencesGet> sharedPreferencesGetProvider;

  private final Provider<MainFrameNetSource> mainFrameNetSourceProvider;

  /**
   * Typed as the login network source; the main frame network source comes from the provider
   * above.
   */
  private final Provider<LoginNetDataSource> netDataSourceProvider;

  public MainFrameRepositoryImpl_Factory(Provider<SharedPreferencesGet> sharedPreferencesGetProvider, Provider<MainFrameNetSource> mainFrameNetSourceProvider, Provider<LoginNetDataSource> netDataSourceProvider) {
    this.sharedPreferencesGetProvider = sharedPreferencesGetProvider;
    this.mainFrameNetSourceProvider = mainFrameNetSourceProvider;
    this.netDataSourceProvider = netDataSourceProvider;
  }

  @Override
  public MainFrameRepositoryImpl get() {
    // Left-to-right evaluation fetches preferences first, then the main frame source, then the
    // login source, before the repository is constructed.
    return newInstance(sharedPreferencesGetProvider.get(), mainFrameNetSourceProvider.get(), netDataSourceProvider.get());
  }

  public static MainFrameRepositoryImpl_Factory create(Provider<SharedPreferencesGet> sharedPreferencesGetProvider, Provider<MainFrameNetSource> mainFrameNetSourceProvider, Provider<LoginNetDataSource> netDataSourceProvider) {
    return new MainFrameRepositoryImpl_Factory(sharedPreferencesGetProvider, mainFrameNetSourceProvider, netDataSourceProvider);
  }

  /**
   * Static entry point for callers that already hold all three dependencies.
   */
  public static MainFrameRepositoryImpl newInstance(SharedPreferencesGet sharedPreferencesGet, MainFrameNetSource mainFrameNetSource, LoginNetDataSource netDataSource) {
    return new MainFrameRepositoryImpl(sharedPreferencesGet, mainFrameNetSource, netDataSource);
  }
}
