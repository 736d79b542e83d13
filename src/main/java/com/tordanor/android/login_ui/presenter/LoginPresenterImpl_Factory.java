/*
 * Supplies LoginPresenterImpl instances to Dagger by pairing a LoginUseCase with an
 * ErrorProcessing, each taken from its own provider at construction time.
 */
package com.tordanor.android.login_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.login_core.LoginUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenterImpl_Factory implements Factory<LoginPresenterImpl> {
  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public LoginPresenterImpl_Factory(
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  /**
   * Returns a new presenter on every call, resolving the use case before the error handler; a
   * failure in either provider propagates to the caller.
   */
  @Override
  public LoginPresenterImpl get() {
    return new LoginPresenterImpl(loginUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static LoginPresenterImpl_Factory create(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    return new LoginPresenterImpl_Factory(loginUseCaseProvider, errorProcessingProvider);
  }

  /**
   * Direct construction path for callers that already have both dependencies, with no provider
   * lookups.
   */
  public static LoginPresenterImpl newInstance(LoginUseCase loginUseCase,
      ErrorProcessing errorProcessing) {
    return new LoginPresenterImpl(loginUseCase, errorProcessing);
  }
}
