/*
 * Builds TvLiveViewModel from a single LivePresenterUI. get() resolves the stored provider on
 * every call, while newInstance takes a presenter the caller already has.
 */
package com.tordanor.android.tv_ui.presentation.stb;

import com.tordanor.android.tv_ui.presenter.LivePresenterUI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TvLiveViewModel_Factory implements Factory<TvLiveViewModel> {
  private final Provider<LivePresenterUI> presenterProvider;

  public TvLiveViewModel_Factory(Provider<LivePresenterUI> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public TvLiveViewModel get() {
    // Each call constructs a separate view model, so two calls make two provider lookups and
    // return two distinct objects.
    return new TvLiveViewModel(presenterProvider.get());
  }

  public static TvLiveViewModel_Factory create(Provider<LivePresenterUI> presenterProvider) {
    return new TvLiveViewModel_Factory(presenterProvider);
  }

  public static TvLiveViewModel newInstance(LivePresenterUI presenter) {
    return new TvLiveViewModel(presenter);
  }
}
