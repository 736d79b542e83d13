/*
 * Builds EpgUseCase instances for Dagger from a single TVRepository provider. get() asks the provider on every
 * call, while newInstance takes a TVRepository the caller already has.
 */
package com.tordanor.android.epg_core;

import com.tordanor.android.base_core.domain.tv_core.TVRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpgUseCase_Factory implements Factory<EpgUseCase> {
  private final Provider<TVRepository> tvRepositoryProvider;

  public EpgUseCase_Factory(Provider<TVRepository> tvRepositoryProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
  }

  @Override
  public EpgUseCase get() {
    return new EpgUseCase(tvRepositoryProvider.get());
  }

  public static EpgUseCase_Factory create(Provider<TVRepository> tvRepositoryProvider) {
    return new EpgUseCase_Factory(tvRepositoryProvider);
  }

  public static EpgUseCase newInstance(TVRepository tvRepository) {
    return new EpgUseCase(tvRepository);
  }
}
