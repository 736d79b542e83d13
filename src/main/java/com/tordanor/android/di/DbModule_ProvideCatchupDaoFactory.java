/*
 * Dagger factory for DbModule.provideCatchupDao: get() asks the module for its CatchupDao on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.data_db.db.catchup.CatchupDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DbModule_ProvideCatchupDaoFactory implements Factory<CatchupDao> {
  private final DbModule module;

  public DbModule_ProvideCatchupDaoFactory(DbModule module) {
    this.module = module;
  }

  @Override
  public CatchupDao get() {
    return provideCatchupDao(module);
  }

  public static DbModule_ProvideCatchupDaoFactory create(DbModule module) {
    return new DbModule_ProvideCatchupDaoFactory(module);
  }

  public static CatchupDao provideCatchupDao(DbModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideCatchupDao());
  }
}
