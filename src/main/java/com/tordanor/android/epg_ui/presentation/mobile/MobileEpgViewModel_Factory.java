/*
 * Builds MobileEpgViewModel instances for Dagger from a single EpgPresenterImpl provider. get() asks the provider on every
 * call, while newInstance takes a EpgPresenterImpl the caller already has.
 */
package com.tordanor.android.epg_ui.presentation.mobile;

import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileEpgViewModel_Factory implements Factory<MobileEpgViewModel> {
  private final Provider<EpgPresenterImpl> epgPresenterProvider;

  public MobileEpgViewModel_Factory(Provider<EpgPresenterImpl> epgPresenterProvider) {
    this.epgPresenterProvider = epgPresenterProvider;
  }

  @Override
  public MobileEpgViewModel get() {
    return new MobileEpgViewModel(epgPresenterProvider.get());
  }

  public static MobileEpgViewModel_Factory create(Provider<EpgPresenterImpl> epgPresenterProvider) {
    return new MobileEpgViewModel_Factory(epgPresenterProvider);
  }

  public static MobileEpgViewModel newInstance(EpgPresenterImpl epgPresenter) {
    return new MobileEpgViewModel(epgPresenter);
  }
}
