/*
 * Completes an already-built MobileTvMainFragment by writing two fields into it: the inherited
 * view model factory through the shared base fragment injector, and the global timer through the
 * static helper below.
 */
package com.tordanor.android.tv_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileTvMainFragment_MembersInjector implements MembersInjector<MobileTvMainFragment> {
  /**
   * Kept as a provider rather than a resolved factory, so every injectMembers call fetches one
   * anew; any sharing between fragments comes from how the binding is scoped.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public MobileTvMainFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<MobileTvMainFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new MobileTvMainFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(MobileTvMainFragment instance) {
    // Base-class field first through the shared mobile base injector, then the timer; each of the
    // two providers is asked once per injected fragment.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * Usable on its own with an existing timer and no provider; the field is written directly, so
   * globalTimer must stay visible to this package and is unset until this call.
   */
  public static void injectGlobalTimer(MobileTvMainFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
