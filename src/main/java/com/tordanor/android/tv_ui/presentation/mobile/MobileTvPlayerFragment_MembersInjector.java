/*
 * Completes an already-built MobileTvPlayerFragment by writing two fields into it: the inherited
 * view model factory through the shared base fragment injector, and the global timer through the
 * static helper below.
 */
package com.tordanor.android.tv_ui.presentation.mobile;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileTvPlayerFragment_MembersInjector implements MembersInjector<MobileTvPlayerFragment> {
  /**
   * Stored unresolved; injectMembers calls get() on it once per fragment, so whether player
   * fragments share a factory is decided by the provider's binding.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public MobileTvPlayerFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<MobileTvPlayerFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new MobileTvPlayerFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(MobileTvPlayerFragment instance) {
    // The view model factory goes in through the mobile base fragment's injector before the timer
    // is written; each provider is asked exactly once here.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * Static so code with a timer already in hand can set it without a provider; the direct field
   * write needs globalTimer to stay reachable from this package, and it is unset until then.
   */
  public static void injectGlobalTimer(MobileTvPlayerFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
