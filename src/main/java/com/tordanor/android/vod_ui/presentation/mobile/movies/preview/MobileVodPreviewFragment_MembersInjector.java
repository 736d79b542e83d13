/*
 * Injects MobileVodPreviewFragment with a ViewModelProvider.Factory, resolving one from the stored
 * provider on each injectMembers call.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview;

import androidx.lifecycle.ViewModelProvider;

import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseFragment_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MobileVodPreviewFragment_MembersInjector implements MembersInjector<MobileVodPreviewFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public MobileVodPreviewFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MobileVodPreviewFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new MobileVodPreviewFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MobileVodPreviewFragment instance) {
    // This class sets no field of its own. The factory goes into the field handled by
    // MobileBaseFragment_MembersInjector, so any change to that base injection applies here as
    // well.
    MobileBaseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }
}
