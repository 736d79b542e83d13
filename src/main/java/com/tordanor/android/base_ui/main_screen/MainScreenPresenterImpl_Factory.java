/*
 * Dagger factory for MainScreenPresenterImpl: each get builds the presenter from the main-screen
 * use case and the error holder.
 */
package com.tordanor.android.base_ui.main_screen;

import com.tordanor.android.base_core.domain.main_screen.MainScreenUseCase;
import com.tordanor.android.base_ui.ErrorProcessing;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps providers, not instances, so both dependencies are resolved at each get.
 */
public final class MainScreenPresenterImpl_Factory implements Factory<MainScreenPresenterImpl> {
  private final Provider<MainScreenUseCase> mainScreenUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public MainScreenPresenterImpl_Factory(Provider<MainScreenUseCase> mainScreenUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    // Stored unread; a null provider only fails once get calls it.
    this.mainScreenUseCaseProvider = mainScreenUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public MainScreenPresenterImpl get() {
    // One call to each provider per presenter, in the constructor's parameter order.
    return newInstance(mainScreenUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static MainScreenPresenterImpl_Factory create(
      Provider<MainScreenUseCase> mainScreenUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    // Static equivalent of the constructor.
    return new MainScreenPresenterImpl_Factory(mainScreenUseCaseProvider, errorProcessingProvider);
  }

  /**
   * Builds from ready instances, bypassing the providers.
   */
  public static MainScreenPresenterImpl newInstance(MainScreenUseCase mainScreenUseCase,
      ErrorProcessing errorProcessing) {
    // Arguments follow MainScreenPresenterImpl's constructor; the two types differ, so a swap
    // fails to compile.
    return new MainScreenPresenterImpl(mainScreenUseCase, errorProcessing);
  }
}
