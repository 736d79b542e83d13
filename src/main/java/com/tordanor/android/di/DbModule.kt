/*
 * Dagger module that opens the app database when the module is constructed and exposes four of its
 * DAOs, each kept once per component through the TordanorApplication annotation.
 */
package com.tordanor.android.di

import android.content.Context

import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDao
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao
import com.tordanor.android.data_db.db.tv.TvDao
import com.tordanor.android.data_db.db.vod.VodDao

import dagger.Module
import dagger.Provides

@Module
class DbModule(context: Context) {

    /**
     * This is fetched eagerly in the constructor, so creating DbModule reaches the database before
     * any DAO is requested, and all four DAOs come from this one AppDataBase.
     */
    private val appDataBase: AppDataBase = AppDataBase.getInstance(context)

    @TordanorApplication
    @Provides
    fun provideDrmPersistentLicenseDao(): DrmPersistentLicenseDao {
        return appDataBase.getDrmPersistentLicenseDao()
    }

    @TordanorApplication
    @Provides
    fun provideTvDao(): TvDao {
        return appDataBase.getTvDao()
    }

    @TordanorApplication
    @Provides
    fun provideVodDao(): VodDao {
        return appDataBase.getVodDao()
    }

    @TordanorApplication
    @Provides
    fun provideCatchupDao(): CatchupDao {
        return appDataBase.getCatchupDao()
    }
}
