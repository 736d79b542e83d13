/*
 * Creates StbMainViewModel for the injection graph from six providers: five UI presenters for
 * movies, live TV, catch-up, library and TV shows, plus a SystemProvider. create wraps the
 * providers once, and get resolves them and calls newInstance, which runs the view model's
 * constructor. No view model is kept, so each get returns a new one.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb;

import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbMainViewModel_Factory implements Factory<StbMainViewModel> {
  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  /**
   * Named tvPresenterProvider but typed as LivePresenterUI. It fills the constructor's second
   * slot, tvPresenter.
   */
  private final Provider<LivePresenterUI> tvPresenterProvider;

  private final Provider<CatchupPresenterUI> catchupPresenterUIProvider;

  private final Provider<LibraryPresenterUI> libraryPresenterProvider;

  private final Provider<TvShowPresenterUI> tvShowPresenterProvider;

  /**
   * A Provider of SystemProvider: calling get on this field yields the SystemProvider object the
   * view model receives, not another provider.
   */
  private final Provider<SystemProvider> systemProvider;

  public StbMainViewModel_Factory(Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<LivePresenterUI> tvPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<SystemProvider> systemProvider) {
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.tvPresenterProvider = tvPresenterProvider;
    this.catchupPresenterUIProvider = catchupPresenterUIProvider;
    this.libraryPresenterProvider = libraryPresenterProvider;
    this.tvShowPresenterProvider = tvShowPresenterProvider;
    this.systemProvider = systemProvider;
  }

  @Override
  public StbMainViewModel get() {
    // Providers are resolved left to right in constructor order, moviesPresenterProvider first and
    // systemProvider last. The argument order must match newInstance's parameters, though the
    // distinct types make a swap fail to compile.
    return newInstance(moviesPresenterProvider.get(), tvPresenterProvider.get(), catchupPresenterUIProvider.get(), libraryPresenterProvider.get(), tvShowPresenterProvider.get(), systemProvider.get());
  }

  public static StbMainViewModel_Factory create(
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<LivePresenterUI> tvPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<SystemProvider> systemProvider) {
    return new StbMainViewModel_Factory(moviesPresenterProvider, tvPresenterProvider, catchupPresenterUIProvider, libraryPresenterProvider, tvShowPresenterProvider, systemProvider);
  }

  /**
   * Lets callers that already hold the six objects build the view model directly, bypassing the
   * providers.
   */
  public static StbMainViewModel newInstance(MoviesPresenterUI moviesPresenter,
      LivePresenterUI tvPresenter, CatchupPresenterUI catchupPresenterUI,
      LibraryPresenterUI libraryPresenter, TvShowPresenterUI tvShowPresenter,
      SystemProvider systemProvider) {
    return new StbMainViewModel(moviesPresenter, tvPresenter, catchupPresenterUI, libraryPresenter, tvShowPresenter, systemProvider);
  }
}
