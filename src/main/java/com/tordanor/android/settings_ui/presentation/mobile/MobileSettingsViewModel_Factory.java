/*
 * Builds MobileSettingsViewModel objects from a SettingsPresenter provider, either through get() or from a ready-made
 * presenter through newInstance. Each get() call constructs a new instance.
 */
package com.tordanor.android.settings_ui.presentation.mobile;

import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileSettingsViewModel_Factory implements Factory<MobileSettingsViewModel> {
    private final Provider<SettingsPresenter> presenterProvider;

    public MobileSettingsViewModel_Factory(Provider<SettingsPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public MobileSettingsViewModel get() {
        return newInstance(presenterProvider.get());
    }

    public static MobileSettingsViewModel_Factory create(Provider<SettingsPresenter> presenterProvider) {
        return new MobileSettingsViewModel_Factory(presenterProvider);
    }

    public static MobileSettingsViewModel newInstance(SettingsPresenter presenter) {
        return new MobileSettingsViewModel(presenter);
    }
}
