/*
 * Dagger factory for SystemModule.provideBaseCoreSystemProvider: get() asks the module for its SystemProvider on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.base_core.domain.SystemProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SystemModule_ProvideBaseCoreSystemProviderFactory implements Factory<SystemProvider> {
  private final SystemModule module;

  public SystemModule_ProvideBaseCoreSystemProviderFactory(SystemModule module) {
    this.module = module;
  }

  @Override
  public SystemProvider get() {
    return provideBaseCoreSystemProvider(module);
  }

  public static SystemModule_ProvideBaseCoreSystemProviderFactory create(SystemModule module) {
    return new SystemModule_ProvideBaseCoreSystemProviderFactory(module);
  }

  public static SystemProvider provideBaseCoreSystemProvider(SystemModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBaseCoreSystemProvider());
  }
}
