/*
 * Builds EpgPresenterImpl instances for Dagger from the EPG use case, TV use case and error
 * processing providers, asked again on every get() in the constructor's order.
 */
package com.tordanor.android.epg_ui.presenter.epg;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.epg_core.EpgUseCase;
import com.tordanor.android.tv_core.TvUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Takes three providers and builds EpgPresenterImpl objects from them. create only stores the
 * providers, so no dependency is asked for until get() runs. Every get() builds a new presenter,
 * even if the providers hand back the same dependencies. newInstance bypasses the providers
 * entirely.
 */
public final class EpgPresenterImpl_Factory implements Factory<EpgPresenterImpl> {
  private final Provider<EpgUseCase> epgUseCaseProvider;

  private final Provider<TvUseCase> tvUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public EpgPresenterImpl_Factory(Provider<EpgUseCase> epgUseCaseProvider,
      Provider<TvUseCase> tvUseCaseProvider, Provider<ErrorProcessing> errorProcessingProvider) {
    this.epgUseCaseProvider = epgUseCaseProvider;
    this.tvUseCaseProvider = tvUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public EpgPresenterImpl get() {
    // Arguments are evaluated left to right. If the EPG use case provider throws, the TV use case
    // and error processing providers are never asked and no presenter is built.
    return new EpgPresenterImpl(epgUseCaseProvider.get(), tvUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static EpgPresenterImpl_Factory create(Provider<EpgUseCase> epgUseCaseProvider,
      Provider<TvUseCase> tvUseCaseProvider, Provider<ErrorProcessing> errorProcessingProvider) {
    return new EpgPresenterImpl_Factory(epgUseCaseProvider, tvUseCaseProvider, errorProcessingProvider);
  }

  /**
   * This is the entry point for callers that already hold all three dependencies outside the
   * provider graph.
   */
  public static EpgPresenterImpl newInstance(EpgUseCase epgUseCase, TvUseCase tvUseCase,
      ErrorProcessing errorProcessing) {
    return new EpgPresenterImpl(epgUseCase, tvUseCase, errorProcessing);
  }
}
