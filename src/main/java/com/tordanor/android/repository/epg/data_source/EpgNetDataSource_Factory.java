/*
 * Dagger factory for EpgNetDataSource: each get() builds a new network source over the API
 * gateway.
 */
package com.tordanor.android.repository.epg.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds only the API provider and resolves it inside get(). The result goes to newInstance, so
 * both entry points share one constructor call.
 */
public final class EpgNetDataSource_Factory implements Factory<EpgNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public EpgNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public EpgNetDataSource get() {
    return newInstance(apiProvider.get());
  }

  public static EpgNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new EpgNetDataSource_Factory(apiProvider);
  }

  /**
   * Takes an already-resolved gateway, so callers outside a provider graph can build the source
   * directly.
   */
  public static EpgNetDataSource newInstance(ApiGet api) {
    return new EpgNetDataSource(api);
  }
}
