/*
 * Supplies StbSingleActivity with its ViewModelProvider.Factory: injectMembers takes one factory
 * from the stored provider and hands it to injectViewModelFactory, which writes it into the
 * activity's viewModelFactory field.
 */
package com.tordanor.android.ui_stb.mainframe;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StbSingleActivity_MembersInjector implements MembersInjector<StbSingleActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public StbSingleActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<StbSingleActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new StbSingleActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(StbSingleActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(StbSingleActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A plain field write, so viewModelFactory must stay non-private and reachable from this
    // package, and the activity sees no injected value until injectMembers has run.
    instance.viewModelFactory = viewModelFactory;
  }
}
