/*
 * Dagger factory for CatchupDbSourceImpl: each get() builds a new catch-up database source over
 * the catch-up DAO.
 */
package com.tordanor.android.data_db.db.catchup;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CatchupDbSourceImpl_Factory implements Factory<CatchupDbSourceImpl> {
  private final Provider<CatchupDao> daoProvider;

  public CatchupDbSourceImpl_Factory(Provider<CatchupDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public CatchupDbSourceImpl get() {
    return newInstance(daoProvider.get());
  }

  public static CatchupDbSourceImpl_Factory create(Provider<CatchupDao> daoProvider) {
    return new CatchupDbSourceImpl_Factory(daoProvider);
  }

  public static CatchupDbSourceImpl newInstance(CatchupDao dao) {
    return new CatchupDbSourceImpl(dao);
  }
}
