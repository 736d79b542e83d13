/*
 * Dagger factory for MainFrameNetSource: each get() builds a new network source over the API
 * gateway.
 */
package com.tordanor.android.repository.main_frame.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds the API provider and reads it only when get() is called. get() then delegates to
 * newInstance, so the constructor is invoked from a single static method.
 */
public final class MainFrameNetSource_Factory implements Factory<MainFrameNetSource> {
  private final Provider<ApiGet> apiProvider;

  public MainFrameNetSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MainFrameNetSource get() {
    // Every call produces a separate MainFrameNetSource around the gateway returned at that
    // moment.
    return newInstance(apiProvider.get());
  }

  public static MainFrameNetSource_Factory create(Provider<ApiGet> apiProvider) {
    return new MainFrameNetSource_Factory(apiProvider);
  }

  public static MainFrameNetSource newInstance(ApiGet api) {
    return new MainFrameNetSource(api);
  }
}
