/*
 * Dagger factory for CatchupRepositoryImpl: each get() builds a new repository over the catch-up
 * network and internal sources.
 */
package com.tordanor.android.repository.catchup;

import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource;
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds one provider per constructor dependency and resolves both only when get() runs, so
 * building the factory pulls nothing from the graph. The get() method and the static create and
 * newInstance entry points all lead to the same constructor call, which keeps the argument order
 * in one place.
 */
public final class CatchupRepositoryImpl_Factory implements Factory<CatchupRepositoryImpl> {
  private final Provider<CatchupNetDataSource> netDataSourceProvider;

  private final Provider<CatchupInternalDataSource> internalDataSourceProvider;

  public CatchupRepositoryImpl_Factory(Provider<CatchupNetDataSource> netDataSourceProvider, Provider<CatchupInternalDataSource> internalDataSourceProvider) {
    this.netDataSourceProvider = netDataSourceProvider;
    this.internalDataSourceProvider = internalDataSourceProvider;
  }

  @Override
  public CatchupRepositoryImpl get() {
    // Java evaluates arguments left to right, so the network source is fetched before the internal
    // source. Both results then go to newInstance rather than straight to the constructor.
    return newInstance(netDataSourceProvider.get(), internalDataSourceProvider.get());
  }

  public static CatchupRepositoryImpl_Factory create(Provider<CatchupNetDataSource> netDataSourceProvider, Provider<CatchupInternalDataSource> internalDataSourceProvider) {
    return new CatchupRepositoryImpl_Factory(netDataSourceProvider, internalDataSourceProvider);
  }

  public static CatchupRepositoryImpl newInstance(CatchupNetDataSource netDataSource, CatchupInternalDataSource internalDataSource) {
    return new CatchupRepositoryImpl(netDataSource, internalDataSource);
  }
}
