/*
 * Creates MediaPresenterImpl objects around a MediaDomain, taken from a provider in get() or
 * passed in directly through newInstance.
 */
package com.tordanor.media_ui.presenter;

import com.tordanor.media_core.MediaDomain;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaPresenterImpl_Factory implements Factory<MediaPresenterImpl> {
    private final Provider<MediaDomain> mediaDomainProvider;

    public MediaPresenterImpl_Factory(Provider<MediaDomain> mediaDomainProvider) {
        this.mediaDomainProvider = mediaDomainProvider;
    }

    @Override
    public MediaPresenterImpl get() {
        // Every call builds a new presenter and pulls a MediaDomain from the provider at that
        // moment.
        return new MediaPresenterImpl(mediaDomainProvider.get());
    }

    public static MediaPresenterImpl_Factory create(Provider<MediaDomain> mediaDomainProvider) {
        return new MediaPresenterImpl_Factory(mediaDomainProvider);
    }

    /**
     * Bypasses the provider, for callers that already hold a MediaDomain.
     */
    public static MediaPresenterImpl newInstance(MediaDomain mediaDomain) {
        return new MediaPresenterImpl(mediaDomain);
    }
}
