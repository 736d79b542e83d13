/*
 * Builds MobileTvShowViewModel objects from a TvShowPresenterUI provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show;

import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileTvShowViewModel_Factory implements Factory<MobileTvShowViewModel> {
    private final Provider<TvShowPresenterUI> presenterProvider;

    public MobileTvShowViewModel_Factory(Provider<TvShowPresenterUI> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public MobileTvShowViewModel get() {
        return newInstance(presenterProvider.get());
    }

    public static MobileTvShowViewModel_Factory create(Provider<TvShowPresenterUI> presenterProvider) {
        return new MobileTvShowViewModel_Factory(presenterProvider);
    }

    public static MobileTvShowViewModel newInstance(TvShowPresenterUI presenter) {
        return new MobileTvShowViewModel(presenter);
    }
}
