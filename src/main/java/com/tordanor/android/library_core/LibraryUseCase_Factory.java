/*
 * Builds LibraryUseCase instances for Dagger from a LibraryRepository provider; newInstance takes
 * a repository the caller already has.
 */
package com.tordanor.android.library_core;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryUseCase_Factory implements Factory<LibraryUseCase> {
  private final Provider<LibraryRepository> repositoryProvider;

  public LibraryUseCase_Factory(Provider<LibraryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LibraryUseCase get() {
    return new LibraryUseCase(repositoryProvider.get());
  }

  public static LibraryUseCase_Factory create(Provider<LibraryRepository> repositoryProvider) {
    return new LibraryUseCase_Factory(repositoryProvider);
  }

  public static LibraryUseCase newInstance(LibraryRepository repository) {
    return new LibraryUseCase(repository);
  }
}
