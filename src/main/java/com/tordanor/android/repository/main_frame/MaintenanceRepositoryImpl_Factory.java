/*
 * Creates MaintenanceRepositoryImpl for Dagger, handing it a TVRepository, a VodRepository and a
 * MediaRepository so one object reaches the TV, VOD and media data layers. The providers stay
 * unresolved until get() is called.
 */
package com.tordanor.android.repository.main_frame;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;
import com.tordanor.android.vod_core.VodRepository;
import com.tordanor.media_core.MediaRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MaintenanceRepositoryImpl_Factory
    implements Factory<MaintenanceRepositoryImpl> {
  private final Provider<TVRepository> tVRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  private final Provider<MediaRepository> mediaRepositoryProvider;

  public MaintenanceRepositoryImpl_Factory(Provider<TVRepository> tVRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    this.tVRepositoryProvider = tVRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.mediaRepositoryProvider = mediaRepositoryProvider;
  }

  /**
   * Builds a new MaintenanceRepositoryImpl per call, querying the providers in TV, VOD, media
   * order; any caching depends on the providers' scopes, not on this factory.
   */
  @Override
  public MaintenanceRepositoryImpl get() {
    return new MaintenanceRepositoryImpl(tVRepositoryProvider.get(), vodRepositoryProvider.get(), mediaRepositoryProvider.get());
  }

  public static MaintenanceRepositoryImpl_Factory create(
      Provider<TVRepository> tVRepositoryProvider, Provider<VodRepository> vodRepositoryProvider,
      Provider<MediaRepository> mediaRepositoryProvider) {
    return new MaintenanceRepositoryImpl_Factory(tVRepositoryProvider, vodRepositoryProvider, mediaRepositoryProvider);
  }

  /**
   * Builds the repository from dependencies the caller already holds, without touching providers;
   * the argument order mirrors the constructor.
   */
  public static MaintenanceRepositoryImpl newInstance(TVRepository tVRepository,
      VodRepository vodRepository, MediaRepository mediaRepository) {
    return new MaintenanceRepositoryImpl(tVRepository, vodRepository, mediaRepository);
  }
}
