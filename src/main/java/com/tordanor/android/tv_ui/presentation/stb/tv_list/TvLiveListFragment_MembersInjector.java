/*
 * Fills the dependencies of a TvLiveListFragment after construction. The two providers are kept
 * from the constructor or create, and each injectMembers call pulls one value from each. The view
 * model factory is routed through the base fragment injector, and the global timer is assigned
 * here.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TvLiveListFragment_MembersInjector implements MembersInjector<TvLiveListFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public TvLiveListFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<TvLiveListFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new TvLiveListFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(TvLiveListFragment instance) {
    // The inherited view model factory is injected before the subclass's timer field. Every call
    // queries both providers again, so re-injecting replaces both values.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * This assigns the package-visible field directly, with no null check.
   */
  public static void injectGlobalTimer(TvLiveListFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
