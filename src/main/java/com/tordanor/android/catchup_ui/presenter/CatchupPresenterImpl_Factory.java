/*
 * Builds CatchupPresenterImpl instances for Dagger by holding four providers and asking each for a
 * value whenever a presenter is needed. The static create method wraps the providers into a
 * factory, and get resolves them in the constructor's order. newInstance builds a presenter
 * straight from dependencies that are already resolved, without touching any provider.
 */
package com.tordanor.android.catchup_ui.presenter;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.catchup_core.CatchupUseCase;
import com.tordanor.android.tv_core.TvUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatchupPresenterImpl_Factory implements Factory<CatchupPresenterImpl> {
  private final Provider<CatchupUseCase> catchupUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<SystemProvider> systemProvider;

  private final Provider<TvUseCase> tvUseCaseProvider;

  public CatchupPresenterImpl_Factory(Provider<CatchupUseCase> catchupUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<SystemProvider> systemProvider,
      Provider<TvUseCase> tvUseCaseProvider) {
    this.catchupUseCaseProvider = catchupUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.systemProvider = systemProvider;
    this.tvUseCaseProvider = tvUseCaseProvider;
  }

  @Override
  public CatchupPresenterImpl get() {
    // Every call asks all four providers again, so whether the presenter's dependencies are shared
    // or fresh depends on how each provider is scoped. The argument order must match the
    // CatchupPresenterImpl constructor exactly.
    return new CatchupPresenterImpl(catchupUseCaseProvider.get(), errorProcessingProvider.get(), systemProvider.get(), tvUseCaseProvider.get());
  }

  public static CatchupPresenterImpl_Factory create(
      Provider<CatchupUseCase> catchupUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider, Provider<SystemProvider> systemProvider,
      Provider<TvUseCase> tvUseCaseProvider) {
    return new CatchupPresenterImpl_Factory(catchupUseCaseProvider, errorProcessingProvider, systemProvider, tvUseCaseProvider);
  }

  /**
   * Lets a caller that already holds the four instances construct the presenter directly, skipping
   * provider lookup.
   */
  public static CatchupPresenterImpl newInstance(CatchupUseCase catchupUseCase,
      ErrorProcessing errorProcessing, SystemProvider systemProvider, TvUseCase tvUseCase) {
    return new CatchupPresenterImpl(catchupUseCase, errorProcessing, systemProvider, tvUseCase);
  }
}
