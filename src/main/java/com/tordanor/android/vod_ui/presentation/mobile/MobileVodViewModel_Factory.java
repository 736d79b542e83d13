/*
 * Builds MobileVodViewModel objects from a VodPresenterUi provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_ui.presentation.mobile;

import com.tordanor.android.vod_ui.presenter.VodPresenterUi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileVodViewModel_Factory implements Factory<MobileVodViewModel> {
    private final Provider<VodPresenterUi> presenterUiProvider;

    public MobileVodViewModel_Factory(Provider<VodPresenterUi> presenterUiProvider) {
        this.presenterUiProvider = presenterUiProvider;
    }

    @Override
    public MobileVodViewModel get() {
        return newInstance(presenterUiProvider.get());
    }

    public static MobileVodViewModel_Factory create(Provider<VodPresenterUi> presenterUiProvider) {
        return new MobileVodViewModel_Factory(presenterUiProvider);
    }

    public static MobileVodViewModel newInstance(VodPresenterUi presenterUi) {
        return new MobileVodViewModel(presenterUi);
    }
}
