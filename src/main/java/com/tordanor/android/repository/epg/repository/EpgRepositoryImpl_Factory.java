/*
 * Dagger factory for EpgRepositoryImpl: each get() builds a new repository over the EPG network
 * and internal sources.
 */
package com.tordanor.android.repository.epg.repository;

import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource;
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Stores the network and internal EPG source providers and resolves them only when get() is
 * called. It then passes both to newInstance, the single place that invokes the repository
 * constructor.
 */
public final class EpgRepositoryImpl_Factory implements Factory<EpgRepositoryImpl> {
  private final Provider<EpgNetDataSource> dataSourceProvider;

  private final Provider<EpgInternalDataSource> internalDataSourceProvider;

  public EpgRepositoryImpl_Factory(Provider<EpgNetDataSource> dataSourceProvider, Provider<EpgInternalDataSource> internalDataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
    this.internalDataSourceProvider = internalDataSourceProvider;
  }

  @Override
  public EpgRepositoryImpl get() {
    // Java evaluates arguments left to right, so the network source provider is queried before the
    // internal one. Both results go into a repository that is new on every call.
    return newInstance(dataSourceProvider.get(), internalDataSourceProvider.get());
  }

  public static EpgRepositoryImpl_Factory create(Provider<EpgNetDataSource> dataSourceProvider, Provider<EpgInternalDataSource> internalDataSourceProvider) {
    return new EpgRepositoryImpl_Factory(dataSourceProvider, internalDataSourceProvider);
  }

  /**
   * This method is static, so a caller holding both sources can skip the providers.
   */
  public static EpgRepositoryImpl newInstance(EpgNetDataSource dataSource, EpgInternalDataSource internalDataSource) {
    return new EpgRepositoryImpl(dataSource, internalDataSource);
  }
}
