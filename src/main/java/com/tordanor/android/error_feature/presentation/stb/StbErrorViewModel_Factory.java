/*
 * Creates StbErrorViewModel for the injection graph from its ErrorPresenterImpl; each get returns a new view model.
 */
package com.tordanor.android.error_feature.presentation.stb;

import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Turns an ErrorPresenterImpl provider into StbErrorViewModel objects. create stores the provider,
 * and get() asks it once per call. get() hands the presenter to newInstance, the only place here
 * that calls the view model constructor.
 */
public final class StbErrorViewModel_Factory implements Factory<StbErrorViewModel> {
  private final Provider<ErrorPresenterImpl> errorPresenterImplProvider;

  public StbErrorViewModel_Factory(Provider<ErrorPresenterImpl> errorPresenterImplProvider) {
    this.errorPresenterImplProvider = errorPresenterImplProvider;
  }

  @Override
  public StbErrorViewModel get() {
    // Each call returns a fresh view model. Any sharing of the presenter comes from how the
    // provider is bound.
    return newInstance(errorPresenterImplProvider.get());
  }

  public static StbErrorViewModel_Factory create(Provider<ErrorPresenterImpl> errorPresenterImplProvider) {
    return new StbErrorViewModel_Factory(errorPresenterImplProvider);
  }

  public static StbErrorViewModel newInstance(ErrorPresenterImpl errorPresenterImpl) {
    return new StbErrorViewModel(errorPresenterImpl);
  }
}
