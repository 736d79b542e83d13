/*
 * Completes an already-built StbEpgFragment by writing the view model factory (through the base fragment
 * injector) and the shared global timer into it.
 */
package com.tordanor.android.epg_ui.presentation.stb;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each injectMembers call asks both providers anew, so whether fragments share one timer depends
 * on how the providers are bound. The values go to static writers: the view model factory to the
 * base fragment's injector and the timer to injectGlobalTimer. Callers that already hold a value
 * can also call those writers directly.
 */
public final class StbEpgFragment_MembersInjector implements MembersInjector<StbEpgFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public StbEpgFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<StbEpgFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new StbEpgFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(StbEpgFragment instance) {
    // The inherited view model factory is written before this class's own field.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  public static void injectGlobalTimer(StbEpgFragment instance, GlobalTimer globalTimer) {
    // The injector assigns the field directly, so globalTimer must stay visible from this package.
    instance.globalTimer = globalTimer;
  }
}
