/*
 * Builds MobileMoviesViewModel from two providers, one for the movies presenter and one for the
 * broader VodPresenterUi. get resolves both on each call and passes them to newInstance, so every
 * call yields a new view model, while create only wraps the providers.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies;

import com.tordanor.android.vod_ui.presenter.VodPresenterUi;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileMoviesViewModel_Factory implements Factory<MobileMoviesViewModel> {
  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  private final Provider<VodPresenterUi> vodPresenterProvider;

  public MobileMoviesViewModel_Factory(Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<VodPresenterUi> vodPresenterProvider) {
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.vodPresenterProvider = vodPresenterProvider;
  }

  @Override
  public MobileMoviesViewModel get() {
    // The movies presenter is resolved before the VOD presenter, matching the constructor's
    // parameter order.
    return newInstance(moviesPresenterProvider.get(), vodPresenterProvider.get());
  }

  public static MobileMoviesViewModel_Factory create(
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<VodPresenterUi> vodPresenterProvider) {
    return new MobileMoviesViewModel_Factory(moviesPresenterProvider, vodPresenterProvider);
  }

  public static MobileMoviesViewModel newInstance(MoviesPresenterUI moviesPresenter,
      VodPresenterUi vodPresenter) {
    return new MobileMoviesViewModel(moviesPresenter, vodPresenter);
  }
}
