/*
 * Equips a StbMediaFragment with a ViewModelProvider.Factory. It takes one from the stored
 * provider and passes it to the STB base fragment's injection routine.
 */
package com.tordanor.media_ui.presentation.stb;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbMediaFragment_MembersInjector implements MembersInjector<StbMediaFragment> {
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    public StbMediaFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<StbMediaFragment> create(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new StbMediaFragment_MembersInjector(viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(StbMediaFragment instance) {
        // The factory goes through StbBaseFragment_MembersInjector rather than a mobile one,
        // because this fragment belongs to the STB base hierarchy. The provider is read on each
        // injection.
        StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }
}
