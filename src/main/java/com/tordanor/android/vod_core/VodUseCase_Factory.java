/*
 * Builds VodUseCase objects from a VodRepository provider, either through get() or from ready-made
 * dependencies through newInstance. Each get() call constructs a new instance; any sharing comes
 * from scoping applied outside this class.
 */
package com.tordanor.android.vod_core;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VodUseCase_Factory implements Factory<VodUseCase> {
    private final Provider<VodRepository> vodRepositoryProvider;

    public VodUseCase_Factory(Provider<VodRepository> vodRepositoryProvider) {
        this.vodRepositoryProvider = vodRepositoryProvider;
    }

    @Override
    public VodUseCase get() {
        return newInstance(vodRepositoryProvider.get());
    }

    public static VodUseCase_Factory create(Provider<VodRepository> vodRepositoryProvider) {
        return new VodUseCase_Factory(vodRepositoryProvider);
    }

    public static VodUseCase newInstance(VodRepository vodRepository) {
        return new VodUseCase(vodRepository);
    }
}
