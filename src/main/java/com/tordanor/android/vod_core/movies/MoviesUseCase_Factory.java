/*
 * Builds MoviesUseCase objects from a VodRepository provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_core.movies;

import com.tordanor.android.vod_core.VodRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoviesUseCase_Factory implements Factory<MoviesUseCase> {
    private final Provider<VodRepository> repositoryProvider;

    public MoviesUseCase_Factory(Provider<VodRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public MoviesUseCase get() {
        return newInstance(repositoryProvider.get());
    }

    public static MoviesUseCase_Factory create(Provider<VodRepository> repositoryProvider) {
        return new MoviesUseCase_Factory(repositoryProvider);
    }

    public static MoviesUseCase newInstance(VodRepository repository) {
        return new MoviesUseCase(repository);
    }
}
