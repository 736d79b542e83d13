/*
 * Supplies MobileSingleActivity with its ViewModelProvider.Factory: injectMembers takes one factory
 * from the stored provider and hands it to injectViewModelFactory, which writes it into the
 * activity's viewModelFactory field.
 */
package com.tordanor.android.ui_mobile;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileSingleActivity_MembersInjector implements MembersInjector<MobileSingleActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileSingleActivity_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileSingleActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileSingleActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileSingleActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(MobileSingleActivity instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A plain field write, so viewModelFactory must stay non-private and reachable from this
    // package, and the activity sees no injected value until injectMembers has run.
    instance.viewModelFactory = viewModelFactory;
  }
}
