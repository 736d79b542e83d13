/*
 * Builds StbCatchupViewModel instances for Dagger from a single CatchupPresenterUI provider. get() asks the provider on every
 * call, while newInstance takes a CatchupPresenterUI the caller already has.
 */
package com.tordanor.android.catchup_ui.presentation.stb;

import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbCatchupViewModel_Factory implements Factory<StbCatchupViewModel> {
  private final Provider<CatchupPresenterUI> catchupPresenterProvider;

  public StbCatchupViewModel_Factory(Provider<CatchupPresenterUI> catchupPresenterProvider) {
    this.catchupPresenterProvider = catchupPresenterProvider;
  }

  @Override
  public StbCatchupViewModel get() {
    return new StbCatchupViewModel(catchupPresenterProvider.get());
  }

  public static StbCatchupViewModel_Factory create(Provider<CatchupPresenterUI> catchupPresenterProvider) {
    return new StbCatchupViewModel_Factory(catchupPresenterProvider);
  }

  public static StbCatchupViewModel newInstance(CatchupPresenterUI catchupPresenter) {
    return new StbCatchupViewModel(catchupPresenter);
  }
}
