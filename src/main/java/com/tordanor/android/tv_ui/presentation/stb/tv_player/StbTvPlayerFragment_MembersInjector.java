/*
 * Completes an already-built StbTvPlayerFragment by writing two fields into it: the inherited view
 * model factory through the shared base fragment injector, and the global timer through the static
 * helper below.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.GlobalTimer;
import com.tordanor.android.base_ui.stb.base_controls.StbBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbTvPlayerFragment_MembersInjector implements MembersInjector<StbTvPlayerFragment> {
  /**
   * Held as a provider, so each injectMembers call resolves it again; whether STB player fragments
   * share one factory depends on the binding behind it.
   */
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<GlobalTimer> globalTimerProvider;

  public StbTvPlayerFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.globalTimerProvider = globalTimerProvider;
  }

  public static MembersInjector<StbTvPlayerFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<GlobalTimer> globalTimerProvider) {
    return new StbTvPlayerFragment_MembersInjector(viewModelFactoryProvider, globalTimerProvider);
  }

  @Override
  public void injectMembers(StbTvPlayerFragment instance) {
    // The inherited field goes in first through the STB base fragment's injector, then this
    // class's timer; each provider is queried once per call.
    StbBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectGlobalTimer(instance, globalTimerProvider.get());
  }

  /**
   * Static so a ready timer can be set without a provider; the plain field write requires
   * globalTimer to stay visible to this package, and the field is unset until this runs.
   */
  public static void injectGlobalTimer(StbTvPlayerFragment instance, GlobalTimer globalTimer) {
    instance.globalTimer = globalTimer;
  }
}
