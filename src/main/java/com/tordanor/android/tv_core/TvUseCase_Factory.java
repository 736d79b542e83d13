/*
 * Supplies TvUseCase instances to Dagger, each wrapping the TVRepository obtained from a single
 * provider.
 */
package com.tordanor.android.tv_core;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvUseCase_Factory implements Factory<TvUseCase> {
  private final Provider<TVRepository> tVRepositoryProvider;

  public TvUseCase_Factory(Provider<TVRepository> tVRepositoryProvider) {
    this.tVRepositoryProvider = tVRepositoryProvider;
  }

  /**
   * Queries the provider on every call, so whether use cases share one repository depends on that
   * binding's scope.
   */
  @Override
  public TvUseCase get() {
    return new TvUseCase(tVRepositoryProvider.get());
  }

  public static TvUseCase_Factory create(Provider<TVRepository> tVRepositoryProvider) {
    return new TvUseCase_Factory(tVRepositoryProvider);
  }

  /**
   * Builds a TvUseCase directly from an existing repository.
   */
  public static TvUseCase newInstance(TVRepository tVRepository) {
    return new TvUseCase(tVRepository);
  }
}
