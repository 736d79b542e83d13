/*
 * Builds VodPresenterImpl objects from a VodUseCase and an ErrorProcessing provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_ui.presenter;

import com.tordanor.android.base_ui.ErrorProcessing;
import com.tordanor.android.vod_core.VodUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodPresenterImpl_Factory implements Factory<VodPresenterImpl> {
    private final Provider<VodUseCase> useCaseProvider;

    private final Provider<ErrorProcessing> errorProcessingProvider;

    public VodPresenterImpl_Factory(Provider<VodUseCase> useCaseProvider, Provider<ErrorProcessing> errorProcessingProvider) {
        this.useCaseProvider = useCaseProvider;
        this.errorProcessingProvider = errorProcessingProvider;
    }

    @Override
    public VodPresenterImpl get() {
        return newInstance(useCaseProvider.get(), errorProcessingProvider.get());
    }

    public static VodPresenterImpl_Factory create(Provider<VodUseCase> useCaseProvider, Provider<ErrorProcessing> errorProcessingProvider) {
        return new VodPresenterImpl_Factory(useCaseProvider, errorProcessingProvider);
    }

    public static VodPresenterImpl newInstance(VodUseCase useCase, ErrorProcessing errorProcessing) {
        return new VodPresenterImpl(useCase, errorProcessing);
    }
}
