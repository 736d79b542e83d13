/*
 * Builds StbMainFrameViewModel instances for the injection graph by pulling one object from each
 * of eight Provider fields and passing them to the view model's constructor. The graph calls
 * create once with the eight providers, then calls get whenever a view model is needed.
 * newInstance is the construction step that get ends in. The factory holds only the providers and
 * keeps no view model of its own, so it caches nothing.
 */
package com.tordanor.android.ui_stb.mainframe;

import com.tordanor.android.base_ui.main_frame.MainFramePresenter;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.login_ui.presenter.LoginPresenter;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each field holds a Provider rather than a presenter, so resolution waits until get runs and
 * follows whatever scope the graph gave that binding.
 */
public final class StbMainFrameViewModel_Factory implements Factory<StbMainFrameViewModel> {
  private final Provider<MainFramePresenter> mainFramePresenterProvider;

  private final Provider<LivePresenterUI> livePresenterProvider;

  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  private final Provider<CatchupPresenterUI> catchupPresenterUIProvider;

  private final Provider<LibraryPresenterUI> libraryPresenterUIProvider;

  private final Provider<EpgPresenterImpl> epgPresenterProvider;

  private final Provider<TvShowPresenterUI> tvShowPresenterProvider;

  private final Provider<LoginPresenter> loginPresenterProvider;

  public StbMainFrameViewModel_Factory(Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<LoginPresenter> loginPresenterProvider) {
    this.mainFramePresenterProvider = mainFramePresenterProvider;
    this.livePresenterProvider = livePresenterProvider;
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.catchupPresenterUIProvider = catchupPresenterUIProvider;
    this.libraryPresenterUIProvider = libraryPresenterUIProvider;
    this.epgPresenterProvider = epgPresenterProvider;
    this.tvShowPresenterProvider = tvShowPresenterProvider;
    this.loginPresenterProvider = loginPresenterProvider;
  }

  @Override
  public StbMainFrameViewModel get() {
    // Every call resolves all eight providers again and returns a new view model. Java evaluates
    // arguments left to right, so providers are asked in field order, mainFramePresenterProvider
    // first and loginPresenterProvider last. An exception from any of them stops construction
    // before the later providers are asked.
    return newInstance(mainFramePresenterProvider.get(), livePresenterProvider.get(), moviesPresenterProvider.get(), catchupPresenterUIProvider.get(), libraryPresenterUIProvider.get(), epgPresenterProvider.get(), tvShowPresenterProvider.get(), loginPresenterProvider.get());
  }

  public static StbMainFrameViewModel_Factory create(
      Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<LoginPresenter> loginPresenterProvider) {
    return new StbMainFrameViewModel_Factory(mainFramePresenterProvider, livePresenterProvider, moviesPresenterProvider, catchupPresenterUIProvider, libraryPresenterUIProvider, epgPresenterProvider, tvShowPresenterProvider, loginPresenterProvider);
  }

  /**
   * Static so code that already holds the presenters can build the view model without wrapping
   * them in providers. The parameter order here mirrors the constructor, and get must pass values
   * in that same order.
   */
  public static StbMainFrameViewModel newInstance(MainFramePresenter mainFramePresenter,
      LivePresenterUI livePresenter, MoviesPresenterUI moviesPresenter,
      CatchupPresenterUI catchupPresenter, LibraryPresenterUI libraryPresenter,
      EpgPresenterImpl epgPresenterImpl, TvShowPresenterUI tvShowPresenter,
      LoginPresenter loginPresenter) {
    return new StbMainFrameViewModel(mainFramePresenter, livePresenter, moviesPresenter, catchupPresenter, libraryPresenter, epgPresenterImpl, tvShowPresenter, loginPresenter);
  }
}
