/*
 * Builds StbTvShowViewModel objects from a TvShowPresenterUI provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows;

import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbTvShowViewModel_Factory implements Factory<StbTvShowViewModel> {
    private final Provider<TvShowPresenterUI> presenterProvider;

    public StbTvShowViewModel_Factory(Provider<TvShowPresenterUI> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public StbTvShowViewModel get() {
        return newInstance(presenterProvider.get());
    }

    public static StbTvShowViewModel_Factory create(Provider<TvShowPresenterUI> presenterProvider) {
        return new StbTvShowViewModel_Factory(presenterProvider);
    }

    public static StbTvShowViewModel newInstance(TvShowPresenterUI presenter) {
        return new StbTvShowViewModel(presenter);
    }
}
