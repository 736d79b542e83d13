/*
 * Produces MainScreenRepositoryImpl for Dagger from a TVRepository and a VodRepository. These are
 * the same two repository abstractions consumed by the maintenance factory.
 */
package com.tordanor.android.repository.main_screen;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;
import com.tordanor.android.vod_core.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainScreenRepositoryImpl_Factory
    implements Factory<MainScreenRepositoryImpl> {
  private final Provider<TVRepository> tvRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  public MainScreenRepositoryImpl_Factory(Provider<TVRepository> tvRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  /**
   * Resolves the TV provider before the VOD one and returns a newly constructed repository every
   * time.
   */
  @Override
  public MainScreenRepositoryImpl get() {
    return new MainScreenRepositoryImpl(tvRepositoryProvider.get(), vodRepositoryProvider.get());
  }

  public static MainScreenRepositoryImpl_Factory create(
      Provider<TVRepository> tvRepositoryProvider, Provider<VodRepository> vodRepositoryProvider) {
    return new MainScreenRepositoryImpl_Factory(tvRepositoryProvider, vodRepositoryProvider);
  }

  /**
   * Constructs the repository directly from existing dependencies, skipping provider resolution.
   */
  public static MainScreenRepositoryImpl newInstance(TVRepository tvRepository,
      VodRepository vodRepository) {
    return new MainScreenRepositoryImpl(tvRepository, vodRepository);
  }
}
