/*
 * Dagger factory for CatchupNetDataSource: each get() builds a new network source over the API
 * gateway.
 */
package com.tordanor.android.repository.catchup.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps a single API provider, and nothing is read from it until get() runs. get() then delegates
 * to newInstance, so the constructor call lives in one static method.
 */
public final class CatchupNetDataSource_Factory implements Factory<CatchupNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public CatchupNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public CatchupNetDataSource get() {
    return newInstance(apiProvider.get());
  }

  public static CatchupNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new CatchupNetDataSource_Factory(apiProvider);
  }

  /**
   * Callers that already hold an ApiGet can use this directly and bypass providers entirely.
   */
  public static CatchupNetDataSource newInstance(ApiGet api) {
    return new CatchupNetDataSource(api);
  }
}
