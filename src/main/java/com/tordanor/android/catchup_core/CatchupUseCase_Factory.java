/*
 * Builds CatchupUseCase instances for Dagger from a single TVRepository provider. get() asks the provider on every
 * call, while newInstance takes a TVRepository the caller already has.
 */
package com.tordanor.android.catchup_core;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatchupUseCase_Factory implements Factory<CatchupUseCase> {
  private final Provider<TVRepository> tvRepositoryProvider;

  public CatchupUseCase_Factory(Provider<TVRepository> tvRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public CatchupUseCase get() {
    return new CatchupUseCase(tvRepositoryProvider.get());
  }

  public static CatchupUseCase_Factory create(Provider<TVRepository> tvRepositoryProvider) {
    return new CatchupUseCase_Factory(tvRepositoryProvider);
  }

  public static CatchupUseCase newInstance(TVRepository tvRepository) {
    return new CatchupUseCase(tvRepository);
  }
}
