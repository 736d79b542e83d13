/*
 * Dagger members injector for MobileBaseFragment: sets the fragment's ViewModel factory.
 */
package com.tordanor.android.base_ui.mobile.base_controls;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileBaseFragment_MembersInjector implements MembersInjector<MobileBaseFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileBaseFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileBaseFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileBaseFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileBaseFragment instance) {
    // Reads the provider anew on every injection, so each fragment gets whatever that provider
    // yields at that moment.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so a component can set the factory on a fragment without an injector instance.
   */
  public static void injectViewModelFactory(MobileBaseFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Writes the field directly, so viewModelFactory must stay non-private for this assignment to
    // compile.
    instance.viewModelFactory = viewModelFactory;
  }
}
