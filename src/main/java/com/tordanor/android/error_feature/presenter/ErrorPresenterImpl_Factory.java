/*
 * Creates ErrorPresenterImpl for the injection graph from its ErrorUseCase; each get returns a new presenter.
 */
package com.tordanor.android.error_feature.presenter;

import com.tordanor.android.error_core.ErrorUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps an ErrorUseCase provider and builds ErrorPresenterImpl objects from it. get() asks the
 * provider once per call and passes the use case to newInstance. Callers that already hold a use
 * case can call newInstance directly.
 */
public final class ErrorPresenterImpl_Factory implements Factory<ErrorPresenterImpl> {
  private final Provider<ErrorUseCase> useCaseProvider;

  public ErrorPresenterImpl_Factory(Provider<ErrorUseCase> useCaseProvider) {
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public ErrorPresenterImpl get() {
    // Each call constructs a new presenter, even when the provider returns the same use case.
    return newInstance(useCaseProvider.get());
  }

  public static ErrorPresenterImpl_Factory create(Provider<ErrorUseCase> useCaseProvider) {
    return new ErrorPresenterImpl_Factory(useCaseProvider);
  }

  public static ErrorPresenterImpl newInstance(ErrorUseCase useCase) {
    return new ErrorPresenterImpl(useCase);
  }
}
