/*
 * Builds StbLibraryViewModel instances for Dagger from a LibraryPresenterUI provider; newInstance
 * takes a presenter the caller already has.
 */
package com.tordanor.android.library_ui.presentation.stb;

import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Produces StbLibraryViewModel objects from a LibraryPresenterUI provider. get() reads the
 * provider once per call and constructs the view model with the result. create only keeps the
 * provider for later calls.
 */
public final class StbLibraryViewModel_Factory implements Factory<StbLibraryViewModel> {
  private final Provider<LibraryPresenterUI> libraryPresenterProvider;

  public StbLibraryViewModel_Factory(Provider<LibraryPresenterUI> libraryPresenterProvider) {
    this.libraryPresenterProvider = libraryPresenterProvider;
  }

  @Override
  public StbLibraryViewModel get() {
    // This calls the constructor directly instead of going through newInstance, so this line and
    // newInstance must change together.
    return new StbLibraryViewModel(libraryPresenterProvider.get());
  }

  public static StbLibraryViewModel_Factory create(Provider<LibraryPresenterUI> libraryPresenterProvider) {
    return new StbLibraryViewModel_Factory(libraryPresenterProvider);
  }

  public static StbLibraryViewModel newInstance(LibraryPresenterUI libraryPresenter) {
    return new StbLibraryViewModel(libraryPresenter);
  }
}
