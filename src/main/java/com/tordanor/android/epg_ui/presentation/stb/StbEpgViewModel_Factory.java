/*
 * Builds StbEpgViewModel instances for Dagger from a single EpgPresenterImpl provider. get() asks the provider on every
 * call, while newInstance takes a EpgPresenterImpl the caller already has.
 */
package com.tordanor.android.epg_ui.presentation.stb;

import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StbEpgViewModel_Factory implements Factory<StbEpgViewModel> {
  private final Provider<EpgPresenterImpl> epgPresenterProvider;

  public StbEpgViewModel_Factory(Provider<EpgPresenterImpl> epgPresenterProvider) {
    this.epgPresenterProvider = epgPresenterProvider;
  }

  @Override
  public StbEpgViewModel get() {
    return new StbEpgViewModel(epgPresenterProvider.get());
  }

  public static StbEpgViewModel_Factory create(Provider<EpgPresenterImpl> epgPresenterProvider) {
    return new StbEpgViewModel_Factory(epgPresenterProvider);
  }

  public static StbEpgViewModel newInstance(EpgPresenterImpl epgPresenter) {
    return new StbEpgViewModel(epgPresenter);
  }
}
