/*
 * Builds MobileLoginViewModel objects from a LoginPresenter provider, either through get() or from a ready-made
 * presenter through newInstance. Each get() call constructs a new instance.
 */
package com.tordanor.android.login_ui.presentation.mobile;

import com.tordanor.android.login_ui.presenter.LoginPresenter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileLoginViewModel_Factory implements Factory<MobileLoginViewModel> {
    private final Provider<LoginPresenter> presenterProvider;

    public MobileLoginViewModel_Factory(Provider<LoginPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public MobileLoginViewModel get() {
        return newInstance(presenterProvider.get());
    }

    public static MobileLoginViewModel_Factory create(Provider<LoginPresenter> presenterProvider) {
        return new MobileLoginViewModel_Factory(presenterProvider);
    }

    public static MobileLoginViewModel newInstance(LoginPresenter presenter) {
        return new MobileLoginViewModel(presenter);
    }
}
