/*
 * Constructs MediaDomain instances from a MediaRepository and a SystemProvider. It does this
 * either through the stored providers in get() or from concrete values in newInstance.
 */
package com.tordanor.media_core;

import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MediaDomain_Factory implements Factory<MediaDomain> {
    private final Provider<MediaRepository> repositoryProvider;

    /**
     * Despite the name, this is the javax Provider that yields SystemProvider instances, not a
     * SystemProvider itself.
     */
    private final Provider<SystemProvider> systemProvider;

    public MediaDomain_Factory(Provider<MediaRepository> repositoryProvider,
            Provider<SystemProvider> systemProvider) {
        this.repositoryProvider = repositoryProvider;
        this.systemProvider = systemProvider;
    }

    @Override
    public MediaDomain get() {
        // Each call creates a new MediaDomain and asks both providers for their current instances,
        // the repository first.
        return new MediaDomain(repositoryProvider.get(), systemProvider.get());
    }

    public static MediaDomain_Factory create(Provider<MediaRepository> repositoryProvider,
            Provider<SystemProvider> systemProvider) {
        return new MediaDomain_Factory(repositoryProvider, systemProvider);
    }

    /**
     * Takes the dependencies directly, with no provider lookup.
     */
    public static MediaDomain newInstance(MediaRepository repository, SystemProvider systemProvider) {
        return new MediaDomain(repository, systemProvider);
    }
}
