/*
 * Builds LivePresenterImpl from its TV use case, error observer and catch-up use case providers.
 * get() resolves every provider on each call, while newInstance takes ready instances.
 */
package com.tordanor.android.tv_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.tv_core.TvUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LivePresenterImpl_Factory implements Factory<LivePresenterImpl> {
  /**
   * All three providers stay unresolved until get(), so creating the factory through create asks
   * none of them for a value.
   */
  private final Provider<TvUseCase> tvUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<CatchupUseCase> catchupUseCaseProvider;

  public LivePresenterImpl_Factory(Provider<TvUseCase> tvUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<CatchupUseCase> catchupUseCaseProvider) {
    this.tvUseCaseProvider = tvUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.catchupUseCaseProvider = catchupUseCaseProvider;
  }

  @Override
  public LivePresenterImpl get() {
    // Every get() constructs a new presenter, passing the use case, error processing and catch-up
    // use case in the constructor's order; whether those three objects are shared depends only on
    // how their providers are bound.
    return new LivePresenterImpl(tvUseCaseProvider.get(), errorProcessingProvider.get(), catchupUseCaseProvider.get());
  }

  public static LivePresenterImpl_Factory create(Provider<TvUseCase> tvUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<CatchupUseCase> catchupUseCaseProvider) {
    return new LivePresenterImpl_Factory(tvUseCaseProvider, errorProcessingProvider, catchupUseCaseProvider);
  }

  /**
   * Builds the same presenter as get() but from instances the caller already holds, so no provider
   * is involved.
   */
  public static LivePresenterImpl newInstance(TvUseCase tvUseCase, ErrorProcessing errorProcessing,
      CatchupUseCase catchupUseCase) {
    return new LivePresenterImpl(tvUseCase, errorProcessing, catchupUseCase);
  }
}
