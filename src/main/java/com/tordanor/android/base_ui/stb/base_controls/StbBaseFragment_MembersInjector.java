/*
 * Dagger members injector for StbBaseFragment: sets the fragment's ViewModel factory.
 */
package com.tordanor.android.base_ui.stb.base_controls;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbBaseFragment_MembersInjector implements MembersInjector<StbBaseFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public StbBaseFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<StbBaseFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new StbBaseFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(StbBaseFragment instance) {
    // Asks the provider again on each injection; each fragment receives whatever it yields at that
    // moment.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so a component can set the factory on a fragment without an injector instance.
   */
  public static void injectViewModelFactory(StbBaseFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Assigns the field directly, which compiles only while viewModelFactory stays non-private.
    instance.viewModelFactory = viewModelFactory;
  }
}
