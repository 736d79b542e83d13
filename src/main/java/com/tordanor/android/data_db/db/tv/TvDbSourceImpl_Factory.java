/*
 * Dagger factory for TvDbSourceImpl: each get() builds a new TV database source over the TV DAO
 * and shared preferences.
 */
package com.tordanor.android.data_db.db.tv;

import com.tordanor.android.repository.gateways.db.SharedPreferencesGet;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Unscoped: every get() yields a fresh TvDbSourceImpl, built from whatever the two providers
 * return at that call.
 */
public final class TvDbSourceImpl_Factory implements Factory<TvDbSourceImpl> {
  private final Provider<TvDao> daoProvider;

  private final Provider<SharedPreferencesGet> sharedPreferencesGetProvider;

  public TvDbSourceImpl_Factory(Provider<TvDao> daoProvider, Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    this.daoProvider = daoProvider;
    this.sharedPreferencesGetProvider = sharedPreferencesGetProvider;
  }

  @Override
  public TvDbSourceImpl get() {
    // The DAO provider is asked before the preferences provider, matching the order of the
    // constructor's parameters.
    return newInstance(daoProvider.get(), sharedPreferencesGetProvider.get());
  }

  /**
   * A static alternative to the constructor; it only stores the providers and creates nothing yet.
   */
  public static TvDbSourceImpl_Factory create(Provider<TvDao> daoProvider, Provider<SharedPreferencesGet> sharedPreferencesGetProvider) {
    return new TvDbSourceImpl_Factory(daoProvider, sharedPreferencesGetProvider);
  }

  /**
   * Direct construction for code that already holds a TvDao and a SharedPreferencesGet.
   */
  public static TvDbSourceImpl newInstance(TvDao dao, SharedPreferencesGet sharedPreferencesGet) {
    return new TvDbSourceImpl(dao, sharedPreferencesGet);
  }
}
