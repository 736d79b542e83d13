/*
 * Dagger factory for MainFrameUseCase: each get() builds a new use case from the current values of
 * its five providers.
 */
package com.tordanor.android.base_core.domain.main_frame;

import com.tordanor.android.base_core.domain.AppConfig;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository;
import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * All five dependencies are held as unresolved providers, so building the factory triggers no
 * lookups and each get sees the providers' current results.
 */
public final class MainFrameUseCase_Factory implements Factory<MainFrameUseCase> {
  /**
   * This provider supplies the AppConfig value that becomes the first constructor argument of
   * MainFrameUseCase.
   */
  private final Provider<AppConfig> appConfigProviderProvider;

  private final Provider<MainFrameRepository> repositoryProvider;

  private final Provider<SystemProvider> systemProviderProvider;

  private final Provider<MaintenanceRepository> maintenanceRepositoryProvider;

  private final Provider<TVRepository> tVRepositoryProvider;

  /**
   * The parameter order matches create, get and the MainFrameUseCase constructor; adding a
   * dependency means changing all four together.
   */
  public MainFrameUseCase_Factory(Provider<AppConfig> appConfigProviderProvider, Provider<MainFrameRepository> repositoryProvider, Provider<SystemProvider> systemProviderProvider, Provider<MaintenanceRepository> maintenanceRepositoryProvider, Provider<TVRepository> tVRepositoryProvider) {
    this.appConfigProviderProvider = appConfigProviderProvider;
    this.repositoryProvider = repositoryProvider;
    this.systemProviderProvider = systemProviderProvider;
    this.maintenanceRepositoryProvider = maintenanceRepositoryProvider;
    this.tVRepositoryProvider = tVRepositoryProvider;
  }

  @Override
  public MainFrameUseCase get() {
    // get resolves the five providers left to right in the constructor's order. If any provider
    // throws, the exception leaves get and no use case is built, while the providers already
    // called have run.
    return newInstance(appConfigProviderProvider.get(), repositoryProvider.get(), systemProviderProvider.get(), maintenanceRepositoryProvider.get(), tVRepositoryProvider.get());
  }

  public static MainFrameUseCase_Factory create(Provider<AppConfig> appConfigProviderProvider, Provider<MainFrameRepository> repositoryProvider, Provider<SystemProvider> systemProviderProvider, Provider<MaintenanceRepository> maintenanceRepositoryProvider, Provider<TVRepository> tVRepositoryProvider) {
    return new MainFrameUseCase_Factory(appConfigProviderProvider, repositoryProvider, systemProviderProvider, maintenanceRepositoryProvider, tVRepositoryProvider);
  }

  /**
   * newInstance takes values that are already resolved; the appConfigProvider parameter carries an
   * AppConfig value, not a provider.
   */
  public static MainFrameUseCase newInstance(AppConfig appConfigProvider, MainFrameRepository repository, SystemProvider systemProvider, MaintenanceRepository maintenanceRepository, TVRepository tVRepository) {
    return new MainFrameUseCase(appConfigProvider, repository, systemProvider, maintenanceRepository, tVRepository);
  }
}
