/*
 * Assembles a MobileMainFrameViewModel from eight presenters: the main frame presenter plus the
 * live, movies, catchup, library, EPG, TV show and VOD presenters. The constructor or the static
 * create method only stores the providers. Every presenter is resolved when get() runs, and each
 * get() call produces a new view model. newInstance is the provider-free route for callers that
 * already hold all eight presenters.
 */
package com.tordanor.android.ui_mobile;

import com.tordanor.android.base_ui.main_frame.MainFramePresenter;
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;
import com.tordanor.android.tv_ui.presenter.LivePresenterUI;
import com.tordanor.android.vod_ui.presenter.VodPresenterUi;
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileMainFrameViewModel_Factory implements Factory<MobileMainFrameViewModel> {
  private final Provider<MainFramePresenter> mainFramePresenterProvider;

  private final Provider<LivePresenterUI> livePresenterProvider;

  private final Provider<MoviesPresenterUI> moviesPresenterProvider;

  private final Provider<CatchupPresenterUI> catchupPresenterUIProvider;

  private final Provider<LibraryPresenterUI> libraryPresenterUIProvider;

  private final Provider<EpgPresenterImpl> epgPresenterProvider;

  private final Provider<TvShowPresenterUI> tvShowPresenterProvider;

  private final Provider<VodPresenterUi> vodPresenterUiProvider;

  /**
   * Only the references are kept here, and none is checked. A null provider goes unnoticed until
   * get() calls it and throws a NullPointerException.
   */
  public MobileMainFrameViewModel_Factory(
      Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<VodPresenterUi> vodPresenterUiProvider) {
    this.mainFramePresenterProvider = mainFramePresenterProvider;
    this.livePresenterProvider = livePresenterProvider;
    this.moviesPresenterProvider = moviesPresenterProvider;
    this.catchupPresenterUIProvider = catchupPresenterUIProvider;
    this.libraryPresenterUIProvider = libraryPresenterUIProvider;
    this.epgPresenterProvider = epgPresenterProvider;
    this.tvShowPresenterProvider = tvShowPresenterProvider;
    this.vodPresenterUiProvider = vodPresenterUiProvider;
  }

  @Override
  public MobileMainFrameViewModel get() {
    // Each call performs eight provider lookups in the constructor's parameter order and builds
    // one new view model. For example, calling get() twice means sixteen lookups and two separate
    // view models, although whether the presenters themselves are shared depends on what each
    // provider returns. All eight parameter types are distinct, so passing the arguments in the
    // wrong order would not compile.
    return new MobileMainFrameViewModel(mainFramePresenterProvider.get(), livePresenterProvider.get(), moviesPresenterProvider.get(), catchupPresenterUIProvider.get(), libraryPresenterUIProvider.get(), epgPresenterProvider.get(), tvShowPresenterProvider.get(), vodPresenterUiProvider.get());
  }

  /**
   * This static entry point produces the same factory as the constructor. It takes the eight
   * providers in the same fixed order.
   */
  public static MobileMainFrameViewModel_Factory create(
      Provider<MainFramePresenter> mainFramePresenterProvider,
      Provider<LivePresenterUI> livePresenterProvider,
      Provider<MoviesPresenterUI> moviesPresenterProvider,
      Provider<CatchupPresenterUI> catchupPresenterUIProvider,
      Provider<LibraryPresenterUI> libraryPresenterUIProvider,
      Provider<EpgPresenterImpl> epgPresenterProvider,
      Provider<TvShowPresenterUI> tvShowPresenterProvider,
      Provider<VodPresenterUi> vodPresenterUiProvider) {
    return new MobileMainFrameViewModel_Factory(mainFramePresenterProvider, livePresenterProvider, moviesPresenterProvider, catchupPresenterUIProvider, libraryPresenterUIProvider, epgPresenterProvider, tvShowPresenterProvider, vodPresenterUiProvider);
  }

  /**
   * This skips the providers entirely and passes the given presenters straight to the view model
   * constructor. The only difference from get() is where the presenters come from.
   */
  public static MobileMainFrameViewModel newInstance(MainFramePresenter mainFramePresenter,
      LivePresenterUI livePresenter, MoviesPresenterUI moviesPresenter,
      CatchupPresenterUI catchupPresenterUI, LibraryPresenterUI libraryPresenterUI,
      EpgPresenterImpl epgPresenter, TvShowPresenterUI tvShowPresenter,
      VodPresenterUi vodPresenterUi) {
    return new MobileMainFrameViewModel(mainFramePresenter, livePresenter, moviesPresenter, catchupPresenterUI, libraryPresenterUI, epgPresenter, tvShowPresenter, vodPresenterUi);
  }
}
