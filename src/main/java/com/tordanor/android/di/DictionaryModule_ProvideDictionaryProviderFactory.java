/*
 * Dagger factory for DictionaryModule.provideDictionaryProvider: get() asks the module for its DictionaryProvider on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.base_core.domain.DictionaryProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DictionaryModule_ProvideDictionaryProviderFactory implements Factory<DictionaryProvider> {
  private final DictionaryModule module;

  public DictionaryModule_ProvideDictionaryProviderFactory(DictionaryModule module) {
    this.module = module;
  }

  @Override
  public DictionaryProvider get() {
    return provideDictionaryProvider(module);
  }

  public static DictionaryModule_ProvideDictionaryProviderFactory create(DictionaryModule module) {
    return new DictionaryModule_ProvideDictionaryProviderFactory(module);
  }

  public static DictionaryProvider provideDictionaryProvider(DictionaryModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDictionaryProvider());
  }
}
