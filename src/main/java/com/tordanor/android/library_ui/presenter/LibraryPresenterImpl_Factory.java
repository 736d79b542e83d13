/*
 * Builds LibraryPresenterImpl instances for Dagger from a LibraryUseCase and an ErrorProcessing
 * provider; newInstance takes both directly.
 */
package com.tordanor.android.library_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.library_core.LibraryUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds LibraryPresenterImpl objects from a LibraryUseCase provider and an ErrorProcessing
 * provider. get() asks each provider once per call, the use case first, and passes both values to
 * the constructor. create only keeps the providers, so no dependency is resolved before the first
 * get().
 */
public final class LibraryPresenterImpl_Factory implements Factory<LibraryPresenterImpl> {
  private final Provider<LibraryUseCase> libUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  public LibraryPresenterImpl_Factory(Provider<LibraryUseCase> libUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    this.libUseCaseProvider = libUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
  }

  @Override
  public LibraryPresenterImpl get() {
    // If the use case provider throws, the error processing provider is never asked and no
    // presenter is built. get() and newInstance each call the constructor, so both must follow its
    // parameter order.
    return new LibraryPresenterImpl(libUseCaseProvider.get(), errorProcessingProvider.get());
  }

  public static LibraryPresenterImpl_Factory create(Provider<LibraryUseCase> libUseCaseProvider,
      Provider<ErrorProcessing> errorProcessingProvider) {
    return new LibraryPresenterImpl_Factory(libUseCaseProvider, errorProcessingProvider);
  }

  public static LibraryPresenterImpl newInstance(LibraryUseCase libUseCase,
      ErrorProcessing errorProcessing) {
    return new LibraryPresenterImpl(libUseCase, errorProcessing);
  }
}
