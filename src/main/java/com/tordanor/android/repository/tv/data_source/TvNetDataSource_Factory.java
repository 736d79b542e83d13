/*
 * Dagger factory for TvNetDataSource: each get() builds a new network source over the API gateway.
 */
package com.tordanor.android.repository.tv.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps the API provider and reads it lazily in get(). The gateway is routed through newInstance,
 * so construction lives in one static method.
 */
public final class TvNetDataSource_Factory implements Factory<TvNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public TvNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TvNetDataSource get() {
    // Returns a distinct TvNetDataSource object on every call.
    return newInstance(apiProvider.get());
  }

  public static TvNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new TvNetDataSource_Factory(apiProvider);
  }

  /**
   * Usable without any provider when an ApiGet is already at hand.
   */
  public static TvNetDataSource newInstance(ApiGet api) {
    return new TvNetDataSource(api);
  }
}
