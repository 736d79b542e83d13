/*
 * Dagger factory for AnnouncementsModule.provideAnnouncementObserver: get() asks the module for its AnnouncementsProcessing on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.base_ui.AnnouncementsProcessing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnnouncementsModule_ProvideAnnouncementObserverFactory implements Factory<AnnouncementsProcessing> {
  private final AnnouncementsModule module;

  public AnnouncementsModule_ProvideAnnouncementObserverFactory(AnnouncementsModule module) {
    this.module = module;
  }

  @Override
  public AnnouncementsProcessing get() {
    return provideAnnouncementObserver(module);
  }

  public static AnnouncementsModule_ProvideAnnouncementObserverFactory create(AnnouncementsModule module) {
    return new AnnouncementsModule_ProvideAnnouncementObserverFactory(module);
  }

  public static AnnouncementsProcessing provideAnnouncementObserver(AnnouncementsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAnnouncementObserver());
  }
}
