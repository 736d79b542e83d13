/*
 * Equips a MobileTvShowFragment with a ViewModelProvider.Factory. It takes one from the stored
 * provider and passes it to the base fragment's injection routine, so this fragment is wired the
 * same way as any MobileBaseFragment.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileTvShowFragment_MembersInjector implements MembersInjector<MobileTvShowFragment> {
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    public MobileTvShowFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<MobileTvShowFragment> create(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new MobileTvShowFragment_MembersInjector(viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(MobileTvShowFragment instance) {
        // The provider is read on every call. Each injected fragment therefore receives whatever
        // instance the binding supplies at that moment.
        MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }
}
