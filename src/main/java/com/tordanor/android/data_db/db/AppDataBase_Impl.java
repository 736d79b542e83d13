/*
 * Room implementation of AppDataBase, in the form Room's generator gives it: it creates the nine
 * tables that the DAO implementations read and write, drops them on a destructive migration, and
 * hands out one instance of each DAO implementation.
 */
package com.tordanor.android.data_db.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tordanor.android.data_db.db.catchup.CatchupDao;
import com.tordanor.android.data_db.db.catchup.CatchupDao_Impl;
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao;
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao_Impl;
import com.tordanor.android.data_db.db.tv.TvDao;
import com.tordanor.android.data_db.db.tv.TvDao_Impl;
import com.tordanor.android.data_db.db.vod.VodDao;
import com.tordanor.android.data_db.db.vod.VodDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Table names in creation order. dropAllTables, clearAllTables and the invalidation tracker all
  // loop over this array, so a table left out of it would be neither dropped, cleared nor
  // observed.
  private static final String[] TABLES = {"channels", "categories", "channels_categories_junction", "vods", "tvshows", "tv_shows_seasons", "tv_shows_episodes", "catchups_programmes", "drm_persistent_licenses"};

  // Each DAO field stays null until its getter first runs, and that instance is then reused.
  // Volatile lets the getter's unlocked read see an instance that was published inside the lock.
  private volatile TvDao _tvDao;

  private volatile VodDao _vodDao;

  private volatile CatchupDao _catchupDao;

  private volatile DrmPersistentLicenseDao _drmPersistentLicenseDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) carries the schema version from @Database. The two trailing strings are the
    // identity and legacy hashes that Room stores in the file and checks on each open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF NOT EXISTS keeps createAllTables from failing on a file where a table is already
        // present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER NOT NULL, `orderType` TEXT, `epgId` TEXT, `channelNumber` INTEGER, `liveRewind` INTEGER, `name` TEXT, `locked` INTEGER, `resolution` TEXT, `logoUrl` TEXT, `watchEnd` INTEGER NOT NULL, `watchAllTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER NOT NULL, `sortOrder` INTEGER, `name` TEXT, PRIMARY KEY(`id`))");
        // The composite key stores each category and channel pair once. No foreign keys are
        // declared, so removing a channel or a category leaves its pairs in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `channels_categories_junction` (`categoryId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`, `channelId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vods` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `orderType` TEXT, `year` INTEGER, `directors` TEXT, `length` TEXT, `description` TEXT, `stars` TEXT, `resolution` TEXT, `watched` INTEGER NOT NULL, `price` REAL, `imageUrl` TEXT, `ageRatings` TEXT, `trailerPresent` INTEGER NOT NULL, `latestPosition` INTEGER, `videoDuration` INTEGER, `update` INTEGER, `watched_date` INTEGER, `isFavorite` INTEGER NOT NULL, `imageBackgroundUrl` TEXT, `imageHorisontalUrl` TEXT, `changeFavoriteStateDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tvshows` (`landscapeImageUrl` TEXT, `isTrailerExists` INTEGER, `year` INTEGER, `portraitImageUrl` TEXT, `directors` TEXT, `name` TEXT NOT NULL, `description` TEXT, `ageRatings` TEXT, `id` INTEGER NOT NULL, `stars` TEXT, `isWithSeason` INTEGER, `backgroundImageUrl` TEXT, `isFavorite` INTEGER NOT NULL, `changeFavoriteStateDate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `tv_shows_seasons` (`seasonDisplayNumber` TEXT, `seasonYear` INTEGER, `seasonDirectors` TEXT, `seasonSortOrder` INTEGER, `seasonName` TEXT NOT NULL, `seasonDescription` TEXT, `id` INTEGER NOT NULL, `seasonStars` TEXT, `seasonParentShowId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Episodes are keyed by episodeId. The show id is required, while the season id may be
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tv_shows_episodes` (`episodeDisplayNumber` TEXT, `episodeWatched` INTEGER, `episodeReleaseTime` INTEGER, `episodeDirectors` TEXT, `episodeSortOrder` INTEGER, `episodeLength` TEXT, `episodeName` TEXT, `episodeDescription` TEXT, `episodeId` INTEGER NOT NULL, `episodeStars` TEXT, `episodeResolution` TEXT, `episodeLandscapeImageUrl` TEXT, `episodePortraitImageUrl` TEXT, `episodeBackgroundImageUrl` TEXT, `episodeParentTvShowId` INTEGER NOT NULL, `episodeParentSeasonId` INTEGER, `episodeWatchedTime` INTEGER, `episodeVideoDuration` INTEGER, `episodeLatestPosition` INTEGER, PRIMARY KEY(`episodeId`))");
        // Rows are keyed by programme id, so CatchupDao's REPLACE insert of a programme already in
        // the table overwrites its row, lastWatchedTime included.
        db.execSQL("CREATE TABLE IF NOT EXISTS `catchups_programmes` (`endSec` INTEGER NOT NULL, `startSec` INTEGER NOT NULL, `name` TEXT, `catchupChannelId` INTEGER NOT NULL, `catchupChannelLogo` TEXT, `catchupChannelName` TEXT, `catchupId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `lastWatchedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // A licence row is keyed by the PSSH key id text. clearOldDrmLicensesKeyId compares
        // expirationTime against its timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS `drm_persistent_licenses` (`drmPsshKid` TEXT NOT NULL, `keyId` BLOB NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`drmPsshKid`))");
      }

      // Runs when fallbackToDestructiveMigration applies: every table in TABLES is dropped, and
      // the registered callbacks are told afterwards.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // The list is read once into a local and may be null, in which case no callback runs.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // The tables themselves come from createAllTables; here only the registered callbacks hear
      // of the new database.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set and the invalidation tracker initialised before the callbacks run, so a
        // callback that queries through this database finds it ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Always reports the schema as valid, so a file whose columns differ from the entities is
        // opened without any check here.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "tordanor_app_db_1", "tordanor_app_db_1");
    // The helper opens the file named in config, which is DB_NAME from AppDataBase, and this
    // callback drives its create, open and migration steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // the nine plain tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All rows are deleted in one transaction, so a failure part way through leaves every table
      // as it was.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This sits in finally, so the WAL is checkpointed even after a failed delete. VACUUM runs
      // only outside a transaction, because SQLite refuses it inside one, and it rebuilds the file
      // to give back the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked creation: the unlocked read returns a DAO that already exists, and the locked
  // recheck stops two first callers from each creating one. The other three getters follow the
  // same steps.
  @Override
  public TvDao getTvDao() {
    if (_tvDao != null) {
      return _tvDao;
    }
    synchronized (this) {
      if (_tvDao == null) {
        _tvDao = new TvDao_Impl(this);
      }
      return _tvDao;
    }
  }

  @Override
  public VodDao getVodDao() {
    if (_vodDao != null) {
      return _vodDao;
    }
    synchronized (this) {
      if (_vodDao == null) {
        _vodDao = new VodDao_Impl(this);
      }
      return _vodDao;
    }
  }

  @Override
  public CatchupDao getCatchupDao() {
    if (_catchupDao != null) {
      return _catchupDao;
    }
    synchronized (this) {
      if (_catchupDao == null) {
        _catchupDao = new CatchupDao_Impl(this);
      }
      return _catchupDao;
    }
  }

  @Override
  public DrmPersistentLicenseDao getDrmPersistentLicenseDao() {
    if (_drmPersistentLicenseDao != null) {
      return _drmPersistentLicenseDao;
    }
    synchronized (this) {
      if (_drmPersistentLicenseDao == null) {
        _drmPersistentLicenseDao = new DrmPersistentLicenseDao_Impl(this);
      }
      return _drmPersistentLicenseDao;
    }
  }
}
