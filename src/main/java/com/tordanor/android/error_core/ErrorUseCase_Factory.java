/*
 * Dagger factory for ErrorUseCase: each get() builds a new use case over the login repository and
 * the two system providers.
 */
package com.tordanor.android.error_core;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.login_core.LoginRepository;
import com.tordanor.android.login_core.LoginSystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Produces ErrorUseCase objects from three providers. get() reads each provider once and routes
 * the values through newInstance, so get() and direct callers share one construction path. create
 * only keeps the providers, so nothing is resolved until get() is called.
 */
public final class ErrorUseCase_Factory implements Factory<ErrorUseCase> {
  private final Provider<LoginRepository> repositoryProvider;

  private final Provider<LoginSystemProvider> loginSystemProviderProvider;

  /**
   * LoginSystemProvider and SystemProvider are separate types, so each needs its own provider
   * field and its own argument slot.
   */
  private final Provider<SystemProvider> systemProviderProvider;

  public ErrorUseCase_Factory(Provider<LoginRepository> repositoryProvider, Provider<LoginSystemProvider> loginSystemProviderProvider, Provider<SystemProvider> systemProviderProvider) {
    this.repositoryProvider = repositoryProvider;
    this.loginSystemProviderProvider = loginSystemProviderProvider;
    this.systemProviderProvider = systemProviderProvider;
  }

  @Override
  public ErrorUseCase get() {
    // The providers are read left to right. If the repository provider throws, neither system
    // provider is asked. Because get() goes through newInstance, only newInstance calls the
    // ErrorUseCase constructor.
    return newInstance(repositoryProvider.get(), loginSystemProviderProvider.get(), systemProviderProvider.get());
  }

  public static ErrorUseCase_Factory create(Provider<LoginRepository> repositoryProvider, Provider<LoginSystemProvider> loginSystemProviderProvider, Provider<SystemProvider> systemProviderProvider) {
    return new ErrorUseCase_Factory(repositoryProvider, loginSystemProviderProvider, systemProviderProvider);
  }

  public static ErrorUseCase newInstance(LoginRepository repository, LoginSystemProvider loginSystemProvider, SystemProvider systemProvider) {
    return new ErrorUseCase(repository, loginSystemProvider, systemProvider);
  }
}
