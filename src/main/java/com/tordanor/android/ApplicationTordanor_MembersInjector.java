/*
 * Dagger members injector of ApplicationTordanor: injectMembers writes the app config, error and
 * announcement observers, system provider and dictionary provider into the application's
 * @Inject fields.
 */
package com.tordanor.android;

import com.tordanor.android.base_core.domain.DictionaryProvider;
import com.tordanor.android.base_core.domain.SystemProvider;
import com.tordanor.android.base_ui.AnnouncementsProcessing;
import com.tordanor.android.base_ui.ErrorProcessing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationTordanor_MembersInjector implements MembersInjector<ApplicationTordanor> {
  private final Provider<AppConfigImpl> appConfigProvider;

  private final Provider<ErrorProcessing> errorProcessingProvider;

  private final Provider<AnnouncementsProcessing> announcementsProcessingProvider;

  private final Provider<SystemProvider> systemProvider;

  private final Provider<DictionaryProvider> dictionaryProvider;

  /**
   * The constructor only stores the five providers; none is resolved until injectMembers is
   * called.
   */
  public ApplicationTordanor_MembersInjector(Provider<AppConfigImpl> appConfigProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider, Provider<DictionaryProvider> dictionaryProvider) {
    this.appConfigProvider = appConfigProvider;
    this.errorProcessingProvider = errorProcessingProvider;
    this.announcementsProcessingProvider = announcementsProcessingProvider;
    this.systemProvider = systemProvider;
    this.dictionaryProvider = dictionaryProvider;
  }

  public static MembersInjector<ApplicationTordanor> create(Provider<AppConfigImpl> appConfigProvider,
      Provider<ErrorProcessing> errorProcessingProvider,
      Provider<AnnouncementsProcessing> announcementsProcessingProvider,
      Provider<SystemProvider> systemProvider, Provider<DictionaryProvider> dictionaryProvider) {
    return new ApplicationTordanor_MembersInjector(appConfigProvider, errorProcessingProvider, announcementsProcessingProvider, systemProvider, dictionaryProvider);
  }

  @Override
  public void injectMembers(ApplicationTordanor instance) {
    // Each provider is resolved once per call, in a fixed order: app config, error stream,
    // announcement stream, system provider, then dictionary provider. If one provider throws, the
    // fields after it keep their old values. A second call overwrites all five fields with
    // whatever the providers return then.
    injectAppConfig(instance, appConfigProvider.get());
    injectErrorProcessing(instance, errorProcessingProvider.get());
    injectAnnouncementsProcessing(instance, announcementsProcessingProvider.get());
    injectSystemProvider(instance, systemProvider.get());
    injectDictionaryProvider(instance, dictionaryProvider.get());
  }

  /**
   * Each static injector is a single assignment, so a caller can set one field without building
   * the full injector; passing null stores null.
   */
  public static void injectAppConfig(ApplicationTordanor instance, AppConfigImpl appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectErrorProcessing(ApplicationTordanor instance,
      ErrorProcessing errorProcessing) {
    instance.errorProcessing = errorProcessing;
  }

  public static void injectAnnouncementsProcessing(ApplicationTordanor instance,
      AnnouncementsProcessing announcementsProcessing) {
    instance.announcementsProcessing = announcementsProcessing;
  }

  public static void injectSystemProvider(ApplicationTordanor instance,
      SystemProvider systemProvider) {
    instance.systemProvider = systemProvider;
  }

  public static void injectDictionaryProvider(ApplicationTordanor instance,
      DictionaryProvider dictionaryProvider) {
    instance.dictionaryProvider = dictionaryProvider;
  }
}
