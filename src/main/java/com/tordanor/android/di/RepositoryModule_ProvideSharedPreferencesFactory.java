/*
 * Dagger factory for RepositoryModule.provideSharedPreferences: get() asks the module for its SharedPreferencesGet on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferencesGet> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideSharedPreferencesFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferencesGet get() {
    return provideSharedPreferences(module);
  }

  public static RepositoryModule_ProvideSharedPreferencesFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvideSharedPreferencesFactory(module);
  }

  public static SharedPreferencesGet provideSharedPreferences(RepositoryModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSharedPreferences());
  }
}
