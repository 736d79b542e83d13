/*
 * The app's Room database: TV channels and categories, movies and TV shows, recently watched
 * catch-ups and persistent DRM licences. getInstance opens one database per process.
 */
package com.tordanor.android.data_db.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tordanor.android.data_db.db.catchup.CatchupDao
import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao
import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb
import com.tordanor.android.data_db.db.tv.TvDao
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb
import com.tordanor.android.data_db.db.vod.VodDao
import com.tordanor.android.data_db.db.vod.entity.TvShowDb
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb
import com.tordanor.android.data_db.db.vod.entity.VodDb

/**
 * Nine entities, one per table that AppDataBase_Impl creates. Room compares this version with the
 * one stored in the file when it opens it. Because exportSchema is false, no schema JSON is
 * written at build time.
 */
@Database(
        entities = [BaseChannelDb::class, TvCategoryDb::class, AssignedChannelsAndCategoriesIds::class, VodDb::class, TvShowDb::class,
            TvShowSeasonDb::class, TvShowEpisodeDb::class, CatchupProgrammeDb::class, DrmPersistentLicenseDb::class],
        version = 1,
        exportSchema = false
)
/**
 * AppDataBase_Impl is the concrete subclass that Room builds here, and callers reach it through
 * getInstance.
 */
abstract class AppDataBase : RoomDatabase() {

    abstract fun getTvDao(): TvDao
    abstract fun getVodDao(): VodDao
    abstract fun getCatchupDao(): CatchupDao
    abstract fun getDrmPersistentLicenseDao(): DrmPersistentLicenseDao

    companion object {
        private const val DB_NAME = "tordanor.db"

        /**
         * Volatile, so a thread that reads instance without taking the lock sees the database that
         * was built under the lock.
         */
        @Volatile
        private var instance: AppDataBase? = null

        /**
         * Double-checked locking: the outer read skips the lock once the database exists, and the
         * inner read stops a thread that waited on the lock from building a second copy. Using the
         * application context keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): AppDataBase = instance ?: synchronized(this) {
            // With destructive fallback, a version mismatch that has no migration drops and
            // recreates every table instead of failing to open.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDataBase::class.java, DB_NAME)
                    .fallbackToDestructiveMigration()
                    // the movie use case reads the stored movie on the main thread when one is picked
                    .allowMainThreadQueries()
                    .build().also { instance = it }
        }
    }
}
