/*
 * Dagger factory for RepositoryModule.provideApi: get() asks the module for its ApiGet on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideApiFactory implements Factory<ApiGet> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideApiFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ApiGet get() {
    return provideApi(module);
  }

  public static RepositoryModule_ProvideApiFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvideApiFactory(module);
  }

  public static ApiGet provideApi(RepositoryModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideApi());
  }
}
