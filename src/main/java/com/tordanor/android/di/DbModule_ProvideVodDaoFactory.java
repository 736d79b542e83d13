/*
 * Dagger factory for DbModule.provideVodDao: get() asks the module for its VodDao on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.data_db.db.vod.VodDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DbModule_ProvideVodDaoFactory implements Factory<VodDao> {
  private final DbModule module;

  public DbModule_ProvideVodDaoFactory(DbModule module) {
    this.module = module;
  }

  @Override
  public VodDao get() {
    return provideVodDao(module);
  }

  public static DbModule_ProvideVodDaoFactory create(DbModule module) {
    return new DbModule_ProvideVodDaoFactory(module);
  }

  public static VodDao provideVodDao(DbModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideVodDao());
  }
}
