/*
 * Dagger factory for LibraryNetDataSource: each get() builds a new network source over the API
 * gateway.
 */
package com.tordanor.android.repository.library.data_source;

import com.tordanor.android.repository.gateways.net.ApiGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Single-dependency factory: the API provider is stored untouched and read only in get(), whose
 * result is routed through newInstance.
 */
public final class LibraryNetDataSource_Factory implements Factory<LibraryNetDataSource> {
  private final Provider<ApiGet> apiProvider;

  public LibraryNetDataSource_Factory(Provider<ApiGet> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public LibraryNetDataSource get() {
    // A new data source is constructed on each call, even if the provider hands back the same
    // gateway every time.
    return newInstance(apiProvider.get());
  }

  public static LibraryNetDataSource_Factory create(Provider<ApiGet> apiProvider) {
    return new LibraryNetDataSource_Factory(apiProvider);
  }

  public static LibraryNetDataSource newInstance(ApiGet api) {
    return new LibraryNetDataSource(api);
  }
}
