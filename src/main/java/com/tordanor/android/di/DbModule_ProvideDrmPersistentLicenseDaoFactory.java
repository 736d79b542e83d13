/*
 * Dagger factory for DbModule.provideDrmPersistentLicenseDao: get() asks the module for its DrmPersistentLicenseDao on every call; the
 * component wraps it in DoubleCheck to keep one instance.
 */
package com.tordanor.android.di;

import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DbModule_ProvideDrmPersistentLicenseDaoFactory implements Factory<DrmPersistentLicenseDao> {
  private final DbModule module;

  public DbModule_ProvideDrmPersistentLicenseDaoFactory(DbModule module) {
    this.module = module;
  }

  @Override
  public DrmPersistentLicenseDao get() {
    return provideDrmPersistentLicenseDao(module);
  }

  public static DbModule_ProvideDrmPersistentLicenseDaoFactory create(DbModule module) {
    return new DbModule_ProvideDrmPersistentLicenseDaoFactory(module);
  }

  public static DrmPersistentLicenseDao provideDrmPersistentLicenseDao(DbModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDrmPersistentLicenseDao());
  }
}
