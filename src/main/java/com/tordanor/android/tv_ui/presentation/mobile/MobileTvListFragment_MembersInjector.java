/*
 * Completes an already-built MobileTvListFragment by writing two fields into it: the inherited
 * view model factory through the shared base fragment injector, and the global timer through the
 * static helper below.
 */
package com.tordanor.android.tv_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Held as a provider, not a value, so each injectMembers call asks it again; whether fragments
 * share one factory depends on the binding behind it.
 */
public final class MobileTvListFragment_MembersInjector implements MembersInjector<MobileTvListFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public MobileTvListFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<MobileTvListFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new MobileTvListFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(MobileTvListFragment instance) {
    // The inherited field is written first through the base fragment's injector, then this class's
    // own field; each provider is queried once per call.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * Static so a caller holding a ready timer can set the field without a provider; as a plain
   * field write, globalTimer must stay reachable from this package, and it stays unset until this
   * runs.
   */
  public static void injectGlobalTimer(MobileTvListFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
