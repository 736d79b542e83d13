/*
 * Builds TvShowUseCase objects from a VodRepository provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_core.tv_show;

import com.tordanor.android.vod_core.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvShowUseCase_Factory implements Factory<TvShowUseCase> {
    private final Provider<VodRepository> repositoryProvider;

    public TvShowUseCase_Factory(Provider<VodRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public TvShowUseCase get() {
        return newInstance(repositoryProvider.get());
    }

    public static TvShowUseCase_Factory create(Provider<VodRepository> repositoryProvider) {
        return new TvShowUseCase_Factory(repositoryProvider);
    }

    public static TvShowUseCase newInstance(VodRepository repository) {
        return new TvShowUseCase(repository);
    }
}
