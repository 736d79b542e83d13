/*
 * Builds MobileCatchupViewModel instances for Dagger from a single CatchupPresenterUI provider. get() asks the provider on every
 * call, while newInstance takes a CatchupPresenterUI the caller already has.
 */
package com.tordanor.android.catchup_ui.presentation.mobile;

import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileCatchupViewModel_Factory implements Factory<MobileCatchupViewModel> {
  private final Provider<CatchupPresenterUI> catchupPresenterProvider;

  public MobileCatchupViewModel_Factory(Provider<CatchupPresenterUI> catchupPresenterProvider) {
    this.catchupPresenterProvider = catchupPresenterProvider;
  }

  @Override
  public MobileCatchupViewModel get() {
    return new MobileCatchupViewModel(catchupPresenterProvider.get());
  }

  public static MobileCatchupViewModel_Factory create(Provider<CatchupPresenterUI> catchupPresenterProvider) {
    return new MobileCatchupViewModel_Factory(catchupPresenterProvider);
  }

  public static MobileCatchupViewModel newInstance(CatchupPresenterUI catchupPresenter) {
    return new MobileCatchupViewModel(catchupPresenter);
  }
}
