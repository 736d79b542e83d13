/*
 * Dagger factory for MainScreenUseCase: each get() builds a new use case over the main screen
 * repository.
 */
package com.tordanor.android.base_core.domain.main_screen;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The only dependency is the repository provider, which is resolved once for each get call.
 */
public final class MainScreenUseCase_Factory implements Factory<MainScreenUseCase> {
  private final Provider<MainScreenRepository> mainScreenRepositoryProvider;

  public MainScreenUseCase_Factory(Provider<MainScreenRepository> mainScreenRepositoryProvider) {
    this.mainScreenRepositoryProvider = mainScreenRepositoryProvider;
  }

  @Override
  public MainScreenUseCase get() {
    return newInstance(mainScreenRepositoryProvider.get());
  }

  public static MainScreenUseCase_Factory create(Provider<MainScreenRepository> mainScreenRepositoryProvider) {
    return new MainScreenUseCase_Factory(mainScreenRepositoryProvider);
  }

  /**
   * newInstance wraps the constructor for callers that already hold a MainScreenRepository, which
   * is what get does after resolving the provider.
   */
  public static MainScreenUseCase newInstance(MainScreenRepository mainScreenRepository) {
    return new MainScreenUseCase(mainScreenRepository);
  }
}
