/*
 * Completes an already-built MobileEpgFragment by writing the view model factory (through the base fragment
 * injector) and the shared global timer into it.
 */
package com.tordanor.android.epg_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileEpgFragment_MembersInjector implements MembersInjector<MobileEpgFragment> {
  /**
   * Providers rather than instances are kept, so each injectMembers call fetches values anew;
   * whether they repeat across fragments depends on the scopes of the bindings behind them.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public MobileEpgFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<MobileEpgFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new MobileEpgFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(MobileEpgFragment instance) {
    // The field the base fragment declares is filled through that base injector's static helper,
    // before the field this subclass adds.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * Assigns the field directly, so globalTimer must be visible to this class; being static, it
   * also lets a component inject a fragment without building this injector.
   */
  public static void injectGlobalTimer(MobileEpgFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
