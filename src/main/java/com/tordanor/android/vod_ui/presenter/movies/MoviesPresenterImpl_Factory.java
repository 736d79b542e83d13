/*
 * Builds MoviesPresenterImpl objects, either from two providers through get() or from ready-made
 * dependencies through newInstance. Each get() call resolves the MoviesUseCase and ErrorProcessing
 * providers anew and constructs a new presenter. Any sharing of presenters must come from scoping
 * applied outside this class.
 */
package com.tordanor.android.vod_ui.presenter.movies;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.vod_core.movies.MoviesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoviesPresenterImpl_Factory implements Factory<MoviesPresenterImpl> {
    private final Provider<MoviesUseCase> useCaseProvider;

    private final Provider<ErrorProcessing> errorProcessingProvider;

    public MoviesPresenterImpl_Factory(Provider<MoviesUseCase> useCaseProvider,
            Provider<ErrorProcessing> errorProcessingProvider) {
        this.useCaseProvider = useCaseProvider;
        this.errorProcessingProvider = errorProcessingProvider;
    }

    @Override
    public MoviesPresenterImpl get() {
        // Dependencies are resolved in constructor argument order: the use case first, then error
        // processing.
        return new MoviesPresenterImpl(useCaseProvider.get(), errorProcessingProvider.get());
    }

    public static MoviesPresenterImpl_Factory create(Provider<MoviesUseCase> useCaseProvider,
            Provider<ErrorProcessing> errorProcessingProvider) {
        return new MoviesPresenterImpl_Factory(useCaseProvider, errorProcessingProvider);
    }

    /**
     * Skips the providers entirely, for callers that already hold both dependencies.
     */
    public static MoviesPresenterImpl newInstance(MoviesUseCase useCase,
            ErrorProcessing errorProcessing) {
        return new MoviesPresenterImpl(useCase, errorProcessing);
    }
}
