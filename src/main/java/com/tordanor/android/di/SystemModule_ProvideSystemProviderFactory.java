/*
 * Dagger factory for SystemModule.provideSystemProvider: get() asks the module for its LoginSystemProvider on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.login_core.LoginSystemProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SystemModule_ProvideSystemProviderFactory implements Factory<LoginSystemProvider> {
  private final SystemModule module;

  public SystemModule_ProvideSystemProviderFactory(SystemModule module) {
    this.module = module;
  }

  @Override
  public LoginSystemProvider get() {
    return provideSystemProvider(module);
  }

  public static SystemModule_ProvideSystemProviderFactory create(SystemModule module) {
    return new SystemModule_ProvideSystemProviderFactory(module);
  }

  public static LoginSystemProvider provideSystemProvider(SystemModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSystemProvider());
  }
}
