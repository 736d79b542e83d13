/*
 * Builds StbLoginViewModel objects from a LoginPresenter provider, either through get() or from a ready-made
 * presenter through newInstance. Each get() call constructs a new instance.
 */
package com.tordanor.android.login_ui.presentation.stb;

import com.tordanor.android.login_ui.presenter.LoginPresenter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbLoginViewModel_Factory implements Factory<StbLoginViewModel> {
    private final Provider<LoginPresenter> presenterProvider;

    public StbLoginViewModel_Factory(Provider<LoginPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public StbLoginViewModel get() {
        return newInstance(presenterProvider.get());
    }

    public static StbLoginViewModel_Factory create(Provider<LoginPresenter> presenterProvider) {
        return new StbLoginViewModel_Factory(presenterProvider);
    }

    public static StbLoginViewModel newInstance(LoginPresenter presenter) {
        return new StbLoginViewModel(presenter);
    }
}
