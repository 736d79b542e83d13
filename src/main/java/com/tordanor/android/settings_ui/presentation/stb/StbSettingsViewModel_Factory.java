/*
 * Builds StbSettingsViewModel objects from a SettingsPresenter provider, either through get() or from a ready-made
 * presenter through newInstance. Each get() call constructs a new instance.
 */
package com.tordanor.android.settings_ui.presentation.stb;

import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbSettingsViewModel_Factory implements Factory<StbSettingsViewModel> {
    private final Provider<SettingsPresenter> presenterProvider;

    public StbSettingsViewModel_Factory(Provider<SettingsPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public StbSettingsViewModel get() {
        return newInstance(presenterProvider.get());
    }

    public static StbSettingsViewModel_Factory create(Provider<SettingsPresenter> presenterProvider) {
        return new StbSettingsViewModel_Factory(presenterProvider);
    }

    public static StbSettingsViewModel newInstance(SettingsPresenter presenter) {
        return new StbSettingsViewModel(presenter);
    }
}
