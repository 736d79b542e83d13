/*
 * Creates MobileMainViewModel from six presenters: the main screen presenter plus the live,
 * catchup, TV show, VOD and movies presenters. The factory stores only providers, and get()
 * resolves all six of them each time it builds a view model. newInstance accepts ready presenters
 * instead. Unlike the main frame view model factory, this one takes a MainScreenPresenterUI and
 * has no library or EPG presenter.
 */
package com.tordanor.android.ui_mobile.main;

import com.tordanor.android.base_ui.main_screen.MainScreenPresenterUI;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.vod_ui.presenter.VodPresenterUi;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileMainViewModel_Factory implements Factory<MobileMainViewModel> {
  private final Provider<MainScreenPresenterUI> mainScreenPresenterProvider;

  private final Provider<LivePresenterUI> tvPresenterProvider;

  private final Provider<CatchupPresenterUI> catchupPresenterProvider;

  private final Provider<TvShowPresenterUI> tvShowPresenterUIProvider;

  private final Provider<VodPresenterUi> mobileVodPresenterUiProvider;

  private final Provider<MoviesPresenterUI> mobileMoviePresenterUiProvider;

  /**
   * The LivePresenterUI provider is stored as tvPresenterProvider, and the VOD and movies
   * providers carry the mobile prefix. No provider is called or null-checked at this point.
   */
  public MobileMainViewModel_Factory(
      Provider<MainScreenPresenterUI> mainScreenPresenterProvider,
      Provider<LivePresenterUI> tvPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterUIProvider,
      Provider<VodPresenterUi> mobileVodPresenterUiProvider,
      Provider<MoviesPresenterUI> mobileMoviePresenterUiProvider) {
    this.mainScreenPresenterProvider = mainScreenPresenterProvider;
    this.tvPresenterProvider = tvPresenterProvider;
    this.catchupPresenterProvider = catchupPresenterProvider;
    this.tvShowPresenterUIProvider = tvShowPresenterUIProvider;
    this.mobileVodPresenterUiProvider = mobileVodPresenterUiProvider;
    this.mobileMoviePresenterUiProvider = mobileMoviePresenterUiProvider;
  }

  @Override
  public MobileMainViewModel get() {
    // Each call makes six lookups, one per provider, in constructor order, and returns a new view
    // model, so three calls perform eighteen lookups. Because every parameter type differs, the
    // Java compiler would reject a reordered argument list.
    return new MobileMainViewModel(mainScreenPresenterProvider.get(), tvPresenterProvider.get(), catchupPresenterProvider.get(), tvShowPresenterUIProvider.get(), mobileVodPresenterUiProvider.get(), mobileMoviePresenterUiProvider.get());
  }

  /**
   * This is the static counterpart of the constructor and takes the same six providers in the same
   * order.
   */
  public static MobileMainViewModel_Factory create(
      Provider<MainScreenPresenterUI> mainScreenPresenterProvider,
      Provider<LivePresenterUI> tvPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterUIProvider,
      Provider<VodPresenterUi> mobileVodPresenterUiProvider,
      Provider<MoviesPresenterUI> mobileMoviePresenterUiProvider) {
    return new MobileMainViewModel_Factory(mainScreenPresenterProvider, tvPresenterProvider, catchupPresenterProvider, tvShowPresenterUIProvider, mobileVodPresenterUiProvider, mobileMoviePresenterUiProvider);
  }

  public static MobileMainViewModel newInstance(MainScreenPresenterUI mainScreenPresenter,
      LivePresenterUI tvPresenter, CatchupPresenterUI catchupPresenter,
      TvShowPresenterUI tvShowPresenterUI, VodPresenterUi mobileVodPresenterUi,
      MoviesPresenterUI mobileMoviePresenterUi) {
    // This passes the caller's presenters directly to the view model without consulting any
    // provider.
    return new MobileMainViewModel(mainScreenPresenter, tvPresenter, catchupPresenter, tvShowPresenterUI, mobileVodPresenterUi, mobileMoviePresenterUi);
  }
}
