/*
 * Dagger factory for MainFramePresenterImpl: each get builds the presenter from the main-frame and
 * login use cases, the error and announcement holders and the system provider.
 */
package com.tordanor.android.base_ui.main_frame;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.login_core.LoginUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds providers rather than instances, so no dependency is resolved until get.
 */
public final class MainFramePresenterImpl_Factory implements Factory<MainFramePresenterImpl> {
  private final Provider<MainFrameUseCase> mainFrameUseCaseProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<AnnouncementsProcessing> announcementsProcessingProvider;

  private final Provider<SystemProvider> systemProvider;

  public MainFramePresenterImpl_Factory(Provider<MainFrameUseCase> mainFrameUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider, Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider) {
    // Providers are stored as given and none is called here; a null one fails only when get
    // reaches it.
    this.mainFrameUseCaseProvider = mainFrameUseCaseProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.announcementsProcessingProvider = announcementsProcessingProvider;
    this.systemProvider = systemProvider;
  }

  /**
   * Called once for each presenter needed; nothing is cached between calls.
   */
  @Override
  public MainFramePresenterImpl get() {
    // Providers are read in the constructor's parameter order, one get each. Whether two
    // presenters share a dependency depends on each provider, not on this factory.
    return newInstance(mainFrameUseCaseProvider.get(), loginUseCaseProvider.get(), errorProcessingProvider.get(), announcementsProcessingProvider.get(), systemProvider.get());
  }

  /**
   * Static equivalent of the constructor, wrapping the same five providers unchanged.
   */
  public static MainFramePresenterImpl_Factory create(
      Provider<MainFrameUseCase> mainFrameUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider, Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider) {
    return new MainFramePresenterImpl_Factory(mainFrameUseCaseProvider, loginUseCaseProvider, errorProcessingProvider, announcementsProcessingProvider, systemProvider);
  }

  /**
   * Builds a presenter from ready instances with no provider involved, so code that already holds
   * the dependencies can skip the factory.
   */
  public static MainFramePresenterImpl newInstance(MainFrameUseCase mainFrameUseCase,
      LoginUseCase loginUseCase, ErrorProcessing errorProcessing,
      AnnouncementsProcessing announcementsProcessing, SystemProvider systemProvider) {
    // Argument order must match MainFramePresenterImpl's constructor; the five types differ, so a
    // mismatch fails to compile rather than mixing dependencies up.
    return new MainFramePresenterImpl(mainFrameUseCase, loginUseCase, errorProcessing, announcementsProcessing, systemProvider);
  }
}
