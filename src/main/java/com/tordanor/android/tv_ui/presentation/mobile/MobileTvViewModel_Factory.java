/*
 * Builds MobileTvViewModel from a single LivePresenterUI. get() resolves the stored provider on
 * every call, while newInstance takes a presenter the caller already has.
 */
package com.tordanor.android.tv_ui.presentation.mobile;

import com.tordanor.android.tv_ui.presenter.LivePresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileTvViewModel_Factory implements Factory<MobileTvViewModel> {
  private final Provider<LivePresenterUI> presenterProvider;

  public MobileTvViewModel_Factory(Provider<LivePresenterUI> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public MobileTvViewModel get() {
    // Each call constructs a separate view model, so two calls make two provider lookups and
    // return two distinct objects.
    return new MobileTvViewModel(presenterProvider.get());
  }

  public static MobileTvViewModel_Factory create(Provider<LivePresenterUI> presenterProvider) {
    return new MobileTvViewModel_Factory(presenterProvider);
  }

  public static MobileTvViewModel newInstance(LivePresenterUI presenter) {
    return new MobileTvViewModel(presenter);
  }
}
