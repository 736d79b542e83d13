/*
 * Dagger factory for DbModule.provideTvDao: get() asks the module for its TvDao on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.data_db.db.tv.TvDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DbModule_ProvideTvDaoFactory implements Factory<TvDao> {
  private final DbModule module;

  public DbModule_ProvideTvDaoFactory(DbModule module) {
    this.module = module;
  }

  @Override
  public TvDao get() {
    return provideTvDao(module);
  }

  public static DbModule_ProvideTvDaoFactory create(DbModule module) {
    return new DbModule_ProvideTvDaoFactory(module);
  }

  public static TvDao provideTvDao(DbModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTvDao());
  }
}
