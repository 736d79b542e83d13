/*
 * Wires a MobileTvShowPreviewFragment by taking a ViewModelProvider.Factory from the stored
 * provider and handing it to MobileBaseFragment_MembersInjector.injectViewModelFactory.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileTvShowPreviewFragment_MembersInjector implements MembersInjector<MobileTvShowPreviewFragment> {
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    public MobileTvShowPreviewFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    /**
     * Does the same as the public constructor, but returns the injector typed only as
     * MembersInjector.
     */
    public static MembersInjector<MobileTvShowPreviewFragment> create(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new MobileTvShowPreviewFragment_MembersInjector(viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(MobileTvShowPreviewFragment instance) {
        // Calling get() here rather than in the constructor means the factory is resolved only
        // when a fragment is actually injected.
        MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }
}
