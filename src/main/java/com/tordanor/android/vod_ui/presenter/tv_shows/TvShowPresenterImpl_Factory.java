/*
 * Builds TvShowPresenterImpl objects, either from two providers through get() or from ready-made
 * dependencies through newInstance. Each get() call resolves the TvShowUseCase and ErrorProcessing
 * providers anew and constructs a new presenter. Any sharing of presenters must come from scoping
 * applied outside this class.
 */
package com.tordanor.android.vod_ui.presenter.tv_shows;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.vod_core.tv_show.TvShowUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvShowPresenterImpl_Factory implements Factory<TvShowPresenterImpl> {
    private final Provider<TvShowUseCase> useCaseProvider;

    private final Provider<ErrorProcessing> errorProcessingProvider;

    public TvShowPresenterImpl_Factory(Provider<TvShowUseCase> useCaseProvider,
            Provider<ErrorProcessing> errorProcessingProvider) {
        this.useCaseProvider = useCaseProvider;
        this.errorProcessingProvider = errorProcessingProvider;
    }

    @Override
    public TvShowPresenterImpl get() {
        // Dependencies are resolved in constructor argument order: the use case first, then error
        // processing.
        return new TvShowPresenterImpl(useCaseProvider.get(), errorProcessingProvider.get());
    }

    public static TvShowPresenterImpl_Factory create(Provider<TvShowUseCase> useCaseProvider,
            Provider<ErrorProcessing> errorProcessingProvider) {
        return new TvShowPresenterImpl_Factory(useCaseProvider, errorProcessingProvider);
    }

    /**
     * Skips the providers entirely, for callers that already hold both dependencies.
     */
    public static TvShowPresenterImpl newInstance(TvShowUseCase useCase,
            ErrorProcessing errorProcessing) {
        return new TvShowPresenterImpl(useCase, errorProcessing);
    }
}
