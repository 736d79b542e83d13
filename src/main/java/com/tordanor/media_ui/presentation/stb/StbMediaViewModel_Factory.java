/*
 * Builds StbMediaViewModel instances for Dagger; every get() takes a fresh MediaPresenterImpl from
 * the provider.
 */
package com.tordanor.media_ui.presentation.stb;

import com.tordanor.media_ui.presenter.MediaPresenterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() asks the provider once for each view model it builds, so the provider alone decides
 * whether two view models share a presenter.
 */
public final class StbMediaViewModel_Factory implements Factory<StbMediaViewModel> {
  private final Provider<MediaPresenterImpl> mediaPresenterProvider;

  public StbMediaViewModel_Factory(Provider<MediaPresenterImpl> mediaPresenterProvider) {
    this.mediaPresenterProvider = mediaPresenterProvider;
  }

  @Override
  public StbMediaViewModel get() {
    return new StbMediaViewModel(mediaPresenterProvider.get());
  }

  /**
   * create only wraps the provider; nothing is built until get() is called on the returned
   * factory.
   */
  public static StbMediaViewModel_Factory create(Provider<MediaPresenterImpl> mediaPresenterProvider) {
    return new StbMediaViewModel_Factory(mediaPresenterProvider);
  }

  /**
   * Builds from a presenter the caller already holds and bypasses the provider; the view model's
   * init still calls initData on that presenter.
   */
  public static StbMediaViewModel newInstance(MediaPresenterImpl mediaPresenter) {
    return new StbMediaViewModel(mediaPresenter);
  }
}
