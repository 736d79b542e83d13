/*
 * Completes an already-built TvLiveMainFragment by writing two fields into it. The providers are
 * captured once at construction, and each injectMembers call asks each of them for a value, then
 * writes the values into the fragment. The view model factory is set through the shared base
 * fragment injector, and the global timer through the static helper below.
 */
package com.tordanor.android.tv_ui.presentation.stb;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TvLiveMainFragment_MembersInjector implements MembersInjector<TvLiveMainFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public TvLiveMainFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<TvLiveMainFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new TvLiveMainFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(TvLiveMainFragment instance) {
    // The inherited view model factory field is filled before the fragment's own timer field. A
    // second injectMembers call asks both providers again and overwrites both fields.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * The field is written directly, so globalTimer must be visible within this package. The
   * argument is stored as given, null included.
   */
  public static void injectGlobalTimer(TvLiveMainFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
