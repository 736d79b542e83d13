/*
 * Supplies SettingsPresenterImpl instances to Dagger by pairing a SettingsUseCase with an
 * ErrorProcessing, each taken from its own provider at construction time.
 */
package com.tordanor.android.settings_ui.presenter.di;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.settings_core.SettingsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds providers for the settings use case and the error-processing helper and resolves both only
 * in get(), forwarding them in that order to newInstance. create and the public constructor build
 * equivalent factories.
 */
public final class SettingsPresenterImpl_Factory implements Factory<SettingsPresenterImpl> {
  private final Provider<SettingsUseCase> useCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public SettingsPresenterImpl_Factory(Provider<SettingsUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    this.useCaseProvider = useCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public SettingsPresenterImpl get() {
    // Under left-to-right evaluation the use case is obtained before the error handler, and each
    // call yields a new presenter.
    return newInstance(useCaseProvider.get(), errorProcessingProvider.get());
  }

  public static SettingsPresenterImpl_Factory create(Provider<SettingsUseCase> useCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    return new SettingsPresenterImpl_Factory(useCaseProvider, errorProcessingProvider);
  }

  /**
   * Static route for callers that already hold both dependencies.
   */
  public static SettingsPresenterImpl newInstance(SettingsUseCase useCase,
      ErrorProcessing errorProcessing) {
    return new SettingsPresenterImpl(useCase, errorProcessing);
  }
}
