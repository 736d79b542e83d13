/*
 * Builds LoginUseCase objects for Dagger injection by drawing a LoginRepository, a
 * LoginSystemProvider and a core SystemProvider from three providers. The providers are stored
 * unresolved and are only queried when get() runs.
 */
package com.tordanor.android.login_core;

import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginUseCase_Factory implements Factory<LoginUseCase> {
  private final Provider<LoginRepository> repositoryProvider;

  private final Provider<LoginSystemProvider> loginSystemProvider;

  private final Provider<SystemProvider> coreSystemProvider;

  public LoginUseCase_Factory(
      Provider<LoginRepository> repositoryProvider,
      Provider<LoginSystemProvider> loginSystemProvider,
      Provider<SystemProvider> coreSystemProvider) {
    this.repositoryProvider = repositoryProvider;
    this.loginSystemProvider = loginSystemProvider;
    this.coreSystemProvider = coreSystemProvider;
  }

  /**
   * Each call queries every provider again and constructs a new LoginUseCase, so whether the three
   * dependencies are shared depends on how their bindings are scoped.
   */
  @Override
  public LoginUseCase get() {
    return new LoginUseCase(repositoryProvider.get(), loginSystemProvider.get(), coreSystemProvider.get());
  }

  public static LoginUseCase_Factory create(Provider<LoginRepository> repositoryProvider,
      Provider<LoginSystemProvider> loginSystemProvider,
      Provider<SystemProvider> coreSystemProvider) {
    return new LoginUseCase_Factory(repositoryProvider, loginSystemProvider, coreSystemProvider);
  }

  /**
   * Bypasses the providers so a caller already holding the three dependencies can build a use case
   * directly; arguments pass positionally and must match the constructor order.
   */
  public static LoginUseCase newInstance(LoginRepository repository,
      LoginSystemProvider loginSystemProvider, SystemProvider coreSystemProvider) {
    return new LoginUseCase(repository, loginSystemProvider, coreSystemProvider);
  }
}
