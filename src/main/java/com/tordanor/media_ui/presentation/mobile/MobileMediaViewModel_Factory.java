/*
 * Builds MobileMediaViewModel instances for Dagger; every get() takes a fresh MediaPresenterImpl
 * from the provider.
 */
package com.tordanor.media_ui.presentation.mobile;

import com.tordanor.media_ui.presenter.MediaPresenterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileMediaViewModel_Factory implements Factory<MobileMediaViewModel> {
  /**
   * Read only inside get(), so each view model takes whatever the provider returns at that call.
   */
  private final Provider<MediaPresenterImpl> mediaPresenterProvider;

  public MobileMediaViewModel_Factory(Provider<MediaPresenterImpl> mediaPresenterProvider) {
    this.mediaPresenterProvider = mediaPresenterProvider;
  }

  @Override
  public MobileMediaViewModel get() {
    // Calls the constructor directly instead of newInstance, and both create the view model the
    // same way.
    return new MobileMediaViewModel(mediaPresenterProvider.get());
  }

  public static MobileMediaViewModel_Factory create(Provider<MediaPresenterImpl> mediaPresenterProvider) {
    return new MobileMediaViewModel_Factory(mediaPresenterProvider);
  }

  /**
   * Builds the view model from a presenter the caller already holds, with no provider involved.
   */
  public static MobileMediaViewModel newInstance(MediaPresenterImpl mediaPresenter) {
    return new MobileMediaViewModel(mediaPresenter);
  }
}
