/*
 * Fills two fields of StbMainFragment: the view-model factory, set through the base fragment's
 * injector, and the GlobalTimer, set here. Each injectMembers call takes a fresh value from each
 * provider.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbMainFragment_MembersInjector implements MembersInjector<StbMainFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public StbMainFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<StbMainFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new StbMainFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(StbMainFragment instance) {
    // The shared factory field is written first, through StbBaseFragment_MembersInjector, and the
    // timer second, which keeps base-class setup ahead of this fragment's own field.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * Static and public so other code can set the timer without a provider. The field must be
   * reachable from this package for the direct write to compile.
   */
  public static void injectGlobalTimer(StbMainFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
