/*
 * Dagger factory for MediaRepositoryImpl: each get() builds a new repository over the media data
 * source.
 */
package com.tordanor.android.repository.media;

import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps the media data source provider and defers resolving it to get(). The public constructor
 * and create yield equivalent factories, and newInstance is where the repository is actually
 * built.
 */
public final class MediaRepositoryImpl_Factory implements Factory<MediaRepositoryImpl> {
  private final Provider<MediaRepositoryDataSource> dataSourceProvider;

  public MediaRepositoryImpl_Factory(Provider<MediaRepositoryDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public MediaRepositoryImpl get() {
    // There is no caching here: each call resolves the provider again and constructs another
    // repository.
    return newInstance(dataSourceProvider.get());
  }

  public static MediaRepositoryImpl_Factory create(Provider<MediaRepositoryDataSource> dataSourceProvider) {
    return new MediaRepositoryImpl_Factory(dataSourceProvider);
  }

  public static MediaRepositoryImpl newInstance(MediaRepositoryDataSource dataSource) {
    return new MediaRepositoryImpl(dataSource);
  }
}
