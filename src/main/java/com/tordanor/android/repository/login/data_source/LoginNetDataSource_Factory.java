/*
 * Dagger factory for LoginNetDataSource: each get() builds a new network source over the API
 * gateway.
 */
package com.tordanor.android.repository.login.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Captures the API provider at construction and defers reading it to get(). get() passes the
 * gateway to newInstance, so construction happens in exactly one place.
 */
public final class LoginNetDataSource_Factory implements Factory<LoginNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public LoginNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public LoginNetDataSource get() {
    return newInstance(apiProvider.get());
  }

  public static LoginNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new LoginNetDataSource_Factory(apiProvider);
  }

  /**
   * Static, so code that already has an ApiGet can build the source without a provider.
   */
  public static LoginNetDataSource newInstance(ApiGet api) {
    return new LoginNetDataSource(api);
  }
}
