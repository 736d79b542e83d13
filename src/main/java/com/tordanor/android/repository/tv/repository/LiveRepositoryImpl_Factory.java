/*
 * Dagger factory for LiveRepositoryImpl: each get() builds a new repository over the TV network
 * and database sources.
 */
package com.tordanor.android.repository.tv.repository;

import com.tordanor.android.repository.tv.data_source.TvDbSource;
import com.tordanor.android.repository.tv.data_source.TvNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds providers for the TV network source and the TV database source and resolves them only in
 * get(). Both values then flow, in that order, through newInstance into the repository
 * constructor.
 */
public final class LiveRepositoryImpl_Factory implements Factory<LiveRepositoryImpl> {
  private final Provider<TvNetDataSource> netSourceProvider;

  private final Provider<TvDbSource> dbSourceProvider;

  public LiveRepositoryImpl_Factory(Provider<TvNetDataSource> netSourceProvider, Provider<TvDbSource> dbSourceProvider) {
    this.netSourceProvider = netSourceProvider;
    this.dbSourceProvider = dbSourceProvider;
  }

  @Override
  public LiveRepositoryImpl get() {
    // Java evaluates arguments left to right, so the network source is requested before the
    // database source. A new repository is built on each call.
    return newInstance(netSourceProvider.get(), dbSourceProvider.get());
  }

  public static LiveRepositoryImpl_Factory create(Provider<TvNetDataSource> netSourceProvider, Provider<TvDbSource> dbSourceProvider) {
    return new LiveRepositoryImpl_Factory(netSourceProvider, dbSourceProvider);
  }

  public static LiveRepositoryImpl newInstance(TvNetDataSource netSource, TvDbSource dbSource) {
    return new LiveRepositoryImpl(netSource, dbSource);
  }
}
