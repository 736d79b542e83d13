/*
 * Injects the search screen fragment after it has been constructed. Each injectMembers call takes
 * one value from each stored provider: the view model factory goes into the base-class field, and
 * the global timer goes into the fragment's own field. Nothing is read from a provider until
 * injection runs.
 */
package com.tordanor.android.tv_ui.presentation.stb;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TvLiveSearchFragment_MembersInjector implements MembersInjector<TvLiveSearchFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public TvLiveSearchFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<TvLiveSearchFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new TvLiveSearchFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(TvLiveSearchFragment instance) {
    // The base class's field is set first, then this fragment's field. Repeating the call fetches
    // fresh values from the providers and replaces what was stored before.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * This is a static direct assignment, so callers that already hold a timer can set it without a
   * provider. A null argument is not checked.
   */
  public static void injectGlobalTimer(TvLiveSearchFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
