/*
 * Dagger factory for VodNetDataSource: each get() builds a new network source over the API
 * gateway.
 */
package com.tordanor.android.repository.vod.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Stores the API provider and defers reading it to get(), which hands the gateway to newInstance,
 * the sole caller of the constructor.
 */
public final class VodNetDataSource_Factory implements Factory<VodNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public VodNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public VodNetDataSource get() {
    // Each call re-reads the provider and builds another VodNetDataSource.
    return newInstance(apiProvider.get());
  }

  public static VodNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new VodNetDataSource_Factory(apiProvider);
  }

  /**
   * Allows construction from an existing gateway without a provider.
   */
  public static VodNetDataSource newInstance(ApiGet api) {
    return new VodNetDataSource(api);
  }
}
