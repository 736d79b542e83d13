/*
 * Dagger factory for LibraryRepositoryImpl: each get() builds a new repository over the library
 * network source.
 */
package com.tordanor.android.repository.library;

import com.tordanor.android.repository.library.data_source.LibraryNetDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps just the library network source provider and resolves it lazily in get(). The public
 * constructor and create are interchangeable ways to build the factory, and newInstance holds the
 * only constructor call.
 */
public final class LibraryRepositoryImpl_Factory implements Factory<LibraryRepositoryImpl> {
  private final Provider<LibraryNetDataSource> dataSourceProvider;

  public LibraryRepositoryImpl_Factory(Provider<LibraryNetDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public LibraryRepositoryImpl get() {
    // Each call asks the provider again, so the repository receives whatever source the provider
    // returns at that moment.
    return newInstance(dataSourceProvider.get());
  }

  public static LibraryRepositoryImpl_Factory create(Provider<LibraryNetDataSource> dataSourceProvider) {
    return new LibraryRepositoryImpl_Factory(dataSourceProvider);
  }

  public static LibraryRepositoryImpl newInstance(LibraryNetDataSource dataSource) {
    return new LibraryRepositoryImpl(dataSource);
  }
}
