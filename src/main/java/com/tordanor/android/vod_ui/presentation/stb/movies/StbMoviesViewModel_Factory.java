/*
 * Builds StbMoviesViewModel objects from a MoviesPresenterUI provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies;

import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbMoviesViewModel_Factory implements Factory<StbMoviesViewModel> {
    private final Provider<MoviesPresenterUI> moviesPresenterProvider;

    public StbMoviesViewModel_Factory(Provider<MoviesPresenterUI> moviesPresenterProvider) {
        this.moviesPresenterProvider = moviesPresenterProvider;
    }

    @Override
    public StbMoviesViewModel get() {
        return newInstance(moviesPresenterProvider.get());
    }

    public static StbMoviesViewModel_Factory create(Provider<MoviesPresenterUI> moviesPresenterProvider) {
        return new StbMoviesViewModel_Factory(moviesPresenterProvider);
    }

    public static StbMoviesViewModel newInstance(MoviesPresenterUI moviesPresenter) {
        return new StbMoviesViewModel(moviesPresenter);
    }
}
