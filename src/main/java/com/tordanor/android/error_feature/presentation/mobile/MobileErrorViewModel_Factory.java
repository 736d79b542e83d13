/*
 * Creates MobileErrorViewModel for the injection graph from its ErrorPresenterImpl; each get returns a new view model.
 */
package com.tordanor.android.error_feature.presentation.mobile;

import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds a provider of ErrorPresenterImpl and turns it into MobileErrorViewModel objects. get()
 * reads the provider on each call and delegates to newInstance. Callers that already hold a
 * presenter can call newInstance directly.
 */
public final class MobileErrorViewModel_Factory implements Factory<MobileErrorViewModel> {
  private final Provider<ErrorPresenterImpl> errorPresenterImplProvider;

  public MobileErrorViewModel_Factory(Provider<ErrorPresenterImpl> errorPresenterImplProvider) {
    this.errorPresenterImplProvider = errorPresenterImplProvider;
  }

  @Override
  public MobileErrorViewModel get() {
    // Whether two view models share one presenter depends on the provider's binding, not on this
    // factory.
    return newInstance(errorPresenterImplProvider.get());
  }

  public static MobileErrorViewModel_Factory create(Provider<ErrorPresenterImpl> errorPresenterImplProvider) {
    return new MobileErrorViewModel_Factory(errorPresenterImplProvider);
  }

  public static MobileErrorViewModel newInstance(ErrorPresenterImpl errorPresenterImpl) {
    return new MobileErrorViewModel(errorPresenterImpl);
  }
}
