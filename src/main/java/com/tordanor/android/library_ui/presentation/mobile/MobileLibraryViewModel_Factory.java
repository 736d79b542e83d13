/*
 * Builds MobileLibraryViewModel instances for Dagger from a LibraryPresenterUI provider;
 * newInstance takes a presenter the caller already has.
 */
package com.tordanor.android.library_ui.presentation.mobile;

import com.tordanor.android.library_ui.presenter.LibraryPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns a LibraryPresenterUI provider into MobileLibraryViewModel objects. create only stores the
 * provider; get() asks it on every call and passes the result to the view model constructor. The
 * view model receives whatever the graph binds to the LibraryPresenterUI type.
 */
public final class MobileLibraryViewModel_Factory implements Factory<MobileLibraryViewModel> {
  private final Provider<LibraryPresenterUI> libraryPresenterProvider;

  public MobileLibraryViewModel_Factory(Provider<LibraryPresenterUI> libraryPresenterProvider) {
    this.libraryPresenterProvider = libraryPresenterProvider;
  }

  @Override
  public MobileLibraryViewModel get() {
    // get() builds the view model itself rather than through newInstance. A constructor change
    // must therefore be made both here and in newInstance.
    return new MobileLibraryViewModel(libraryPresenterProvider.get());
  }

  public static MobileLibraryViewModel_Factory create(Provider<LibraryPresenterUI> libraryPresenterProvider) {
    return new MobileLibraryViewModel_Factory(libraryPresenterProvider);
  }

  public static MobileLibraryViewModel newInstance(LibraryPresenterUI libraryPresenter) {
    return new MobileLibraryViewModel(libraryPresenter);
  }
}
