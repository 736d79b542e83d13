/*
 * Persists and reads movie, TV show, season and episode rows in a local SQLite store through the
 * Room runtime, and implements VodDao. The constructor prepares one insertion adapter per entity
 * table and one reusable statement per fixed update or delete, all bound to the single
 * RoomDatabase it receives. Each write method binds its arguments, runs inside a database
 * transaction and then hands its statement back. Read methods resolve column indices once, walk a
 * Cursor row by row and rebuild entity objects, turning 0/1 integers back into booleans and SQL
 * NULL back into null. The continue-watching read joins episodes to seasons and then loads parent
 * shows in a second query keyed by show id; three methods run the interface's DefaultImpls bodies
 * inside one enclosing transaction.
 */
package com.tordanor.android.data_db.db.vod;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordanor.android.data_db.db.vod.entity.TvShowDashboardEpisodeDb;
import com.tordanor.android.data_db.db.vod.entity.TvShowDb;
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb;
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb;
import com.tordanor.android.data_db.db.vod.entity.VodDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements every VodDao operation directly in SQL against one RoomDatabase. All fields are final
 * and built in the constructor, so the set of queries stays fixed for the life of the instance.
 * Every write, read and delegated default method goes through the same __db, and that is what lets
 * the delegated methods nest their inner calls in one transaction.
 */
@SuppressWarnings("unchecked")
public final class VodDao_Impl implements VodDao {
  /**
   * The database that every statement, cursor and transaction in this class uses. Transactions are
   * opened and closed on it with beginTransaction and endTransaction, and endTransaction commits
   * only when setTransactionSuccessful was called earlier in the same block; otherwise the work
   * done since beginTransaction is rolled back.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole VodDb row into vods and replaces any row that clashes on a key. In this class
   * it is called only from insertVod.
   */
  private final EntityInsertionAdapter<VodDb> __insertionAdapterOfVodDb;

  /**
   * Writes TvShowDb rows into tvshows with the same replace-on-conflict rule. In this class it is
   * called only from insertTvShow.
   */
  private final EntityInsertionAdapter<TvShowDb> __insertionAdapterOfTvShowDb;

  /**
   * Writes TvShowSeasonDb rows into tv_shows_seasons. In this class it is called only from
   * insertTvShowSeason.
   */
  private final EntityInsertionAdapter<TvShowSeasonDb> __insertionAdapterOfTvShowSeasonDb;

  /**
   * Writes TvShowEpisodeDb rows into tv_shows_episodes. In this class it is called only from
   * insertTvShowEpisode.
   */
  private final EntityInsertionAdapter<TvShowEpisodeDb> __insertionAdapterOfTvShowEpisodeDb;

  /**
   * Each SharedSQLiteStatement below holds one fixed SQL text and hands out a compiled statement
   * through acquire(). The method that acquires it must give it back with release() in a finally
   * block so the compiled statement can be reused by the next caller. This one backs
   * updateMovieFavoriteData.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMovieFavoriteData;

  /**
   * Backs updateMovieWatchedData; besides the id match, its WHERE clause also compares two stored
   * columns.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMovieWatchedData;

  /**
   * Backs deleteMovieFromDb and removes only the rows that match one id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMovieFromDb;

  /**
   * Backs clearAllVods, which empties vods in a single statement with no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllVods;

  private final SharedSQLiteStatement __preparedStmtOfClearAllTvShows;

  /**
   * Backs deleteTvShowFromFavorite. The IN list holds exactly one placeholder, so each call
   * removes the rows for a single id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTvShowFromFavorite;

  private final SharedSQLiteStatement __preparedStmtOfClearAllSeasons;

  private final SharedSQLiteStatement __preparedStmtOfClearAllEpisodes;

  /**
   * Backs updateTvShowsFavoriteData, the tvshows counterpart of the movie favourite update.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTvShowsFavoriteData;

  /**
   * Builds every adapter and shared statement up front from the given database. Only the SQL text
   * is supplied here; each statement is compiled from it when a method first acquires it, so the
   * instance only needs the database to be usable once methods are called.
   */
  public VodDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The VodDb adapter pairs an INSERT statement with a bind method. The column list in
    // createQuery and the 1-based indices in bind must stay in the same order, because a mismatch
    // between them would write values into the wrong columns instead of failing.
    this.__insertionAdapterOfVodDb = new EntityInsertionAdapter<VodDb>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes this an upsert. When the new row clashes with an existing one on
        // a primary key or unique constraint, SQLite deletes the old row and inserts the new one.
        // Every column is overwritten, so inserting a VodDb built with isFavorite false over a
        // stored favourite clears the favourite flag and replaces its date.
        return "INSERT OR REPLACE INTO `vods` (`id`,`name`,`orderType`,`year`,`directors`,`length`,`description`,`stars`,`resolution`,`watched`,`price`,`imageUrl`,`ageRatings`,`trailerPresent`,`latestPosition`,`videoDuration`,`update`,`watched_date`,`isFavorite`,`imageBackgroundUrl`,`imageHorisontalUrl`,`changeFavoriteStateDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VodDb value) {
        // The id is read from a primitive and always bound. The replace rule and every
        // single-movie update and delete match on it.
        stmt.bindLong(1, value.getId());
        // Nullable text and number fields all follow one pattern: a null property binds SQL NULL
        // and anything else binds its value. A row read back later therefore gives the same null
        // instead of an empty string or zero.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getOrderType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderType());
        }
        if (value.getYear() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getYear());
        }
        if (value.getDirectors() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDirectors());
        }
        if (value.getLength() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLength());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getStars() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStars());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getResolution());
        }
        final int _tmp;
        // Non-nullable booleans are stored as integers, true as 1 and false as 0. The read methods
        // turn any non-zero value back into true, so only 0 means false.
        _tmp = value.getWatched() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getPrice() == null) {
          stmt.bindNull(11);
        } else {
          // Price is the only floating-point value and is bound with bindDouble; a price of 4.99
          // is stored as a REAL and read back with getDouble, and a null price stays NULL.
          stmt.bindDouble(11, value.getPrice());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageUrl());
        }
        if (value.getAgeRatings() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAgeRatings());
        }
        final int _tmp_1;
        _tmp_1 = value.getTrailerPresent() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getLatestPosition() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getLatestPosition());
        }
        if (value.getVideoDuration() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getVideoDuration());
        }
        if (value.getUpdate() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getUpdate());
        }
        if (value.getWatched_date() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getWatched_date());
        }
        final int _tmp_2;
        _tmp_2 = value.isFavorite() ? 1 : 0;
        // isFavorite is stored as 1 or 0. getAllFavoriteVods and
        // getMoviesFavoriteWithRestrictedCounts select rows by comparing this column with 1, so a
        // movie inserted as non-favourite drops out of both lists.
        stmt.bindLong(19, _tmp_2);
        if (value.getImageBackgroundUrl() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getImageBackgroundUrl());
        }
        if (value.getImageHorisontalUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getImageHorisontalUrl());
        }
        // changeFavoriteStateDate is always bound and never NULL. Favourite lists are ordered by
        // it from the largest value down, so the value written here decides where a movie appears
        // in them.
        stmt.bindLong(22, value.getChangeFavoriteStateDate());
      }
    };
    // The TvShowDb adapter writes to tvshows. Its columns are in a different order from vods, with
    // id ninth, so the bind indices here do not line up with the movie adapter's and each adapter
    // has to be checked against its own column list.
    this.__insertionAdapterOfTvShowDb = new EntityInsertionAdapter<TvShowDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tvshows` (`landscapeImageUrl`,`isTrailerExists`,`year`,`portraitImageUrl`,`directors`,`name`,`description`,`ageRatings`,`id`,`stars`,`isWithSeason`,`backgroundImageUrl`,`isFavorite`,`changeFavoriteStateDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TvShowDb value) {
        if (value.getLandscapeImageUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLandscapeImageUrl());
        }
        // isTrailerExists is a nullable Boolean with three stored states: NULL for unknown, 1 for
        // true and 0 for false. The intermediate Integer keeps null apart from false instead of
        // folding it into 0.
        final Integer _tmp;
        if (value.isTrailerExists() == null) {
          _tmp = null;
        } else {
          _tmp = value.isTrailerExists() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getYear() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getYear());
        }
        if (value.getPortraitImageUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPortraitImageUrl());
        }
        if (value.getDirectors() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDirectors());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        if (value.getAgeRatings() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAgeRatings());
        }
        stmt.bindLong(9, value.getId());
        if (value.getStars() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStars());
        }
        final Integer _tmp_1;
        // isWithSeason uses the same three-state encoding, so a show stored with NULL here is read
        // back with a null isWithSeason, not false.
        if (value.isWithSeason() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isWithSeason() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        if (value.getBackgroundImageUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBackgroundImageUrl());
        }
        final int _tmp_2;
        _tmp_2 = value.isFavorite() ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
        // Both favourite fields are always bound, so inserting a show sets its favourite state and
        // change date together with its details and overwrites any earlier values.
        stmt.bindLong(14, value.getChangeFavoriteStateDate());
      }
    };
    // Season rows belong to a show through seasonParentShowId. The continue-watching join matches
    // on this column together with the season id, so both have to be stored correctly for an
    // episode to find its season.
    this.__insertionAdapterOfTvShowSeasonDb = new EntityInsertionAdapter<TvShowSeasonDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tv_shows_seasons` (`seasonDisplayNumber`,`seasonYear`,`seasonDirectors`,`seasonSortOrder`,`seasonName`,`seasonDescription`,`id`,`seasonStars`,`seasonParentShowId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TvShowSeasonDb value) {
        if (value.getSeasonDisplayNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSeasonDisplayNumber());
        }
        if (value.getSeasonYear() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSeasonYear());
        }
        if (value.getSeasonDirectors() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSeasonDirectors());
        }
        if (value.getSeasonSortOrder() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getSeasonSortOrder());
        }
        if (value.getSeasonName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSeasonName());
        }
        if (value.getSeasonDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSeasonDescription());
        }
        // The season id and the parent show id come from primitives and are always bound. The join
        // in getContinueWatchingTvShows pairs an episode with its season only when both values
        // match the episode's own show and season ids.
        stmt.bindLong(7, value.getId());
        if (value.getSeasonStars() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSeasonStars());
        }
        stmt.bindLong(9, value.getSeasonParentShowId());
      }
    };
    // Episode rows carry both the parent show id and a nullable parent season id, so an episode
    // can be stored without any season.
    this.__insertionAdapterOfTvShowEpisodeDb = new EntityInsertionAdapter<TvShowEpisodeDb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tv_shows_episodes` (`episodeDisplayNumber`,`episodeWatched`,`episodeReleaseTime`,`episodeDirectors`,`episodeSortOrder`,`episodeLength`,`episodeName`,`episodeDescription`,`episodeId`,`episodeStars`,`episodeResolution`,`episodeLandscapeImageUrl`,`episodePortraitImageUrl`,`episodeBackgroundImageUrl`,`episodeParentTvShowId`,`episodeParentSeasonId`,`episodeWatchedTime`,`episodeVideoDuration`,`episodeLatestPosition`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TvShowEpisodeDb value) {
        if (value.getEpisodeDisplayNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEpisodeDisplayNumber());
        }
        // episodeWatched is a nullable Boolean stored as NULL, 1 or 0, with the same conversion
        // the show flags use.
        final Integer _tmp;
        if (value.getEpisodeWatched() == null) {
          _tmp = null;
        } else {
          _tmp = value.getEpisodeWatched() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getEpisodeReleaseTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getEpisodeReleaseTime());
        }
        if (value.getEpisodeDirectors() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEpisodeDirectors());
        }
        if (value.getEpisodeSortOrder() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getEpisodeSortOrder());
        }
        if (value.getEpisodeLength() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEpisodeLength());
        }
        if (value.getEpisodeName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEpisodeName());
        }
        if (value.getEpisodeDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getEpisodeDescription());
        }
        // episodeId is always bound and is read back into a primitive int.
        stmt.bindLong(9, value.getEpisodeId());
        if (value.getEpisodeStars() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getEpisodeStars());
        }
        if (value.getEpisodeResolution() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getEpisodeResolution());
        }
        if (value.getEpisodeLandscapeImageUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEpisodeLandscapeImageUrl());
        }
        if (value.getEpisodePortraitImageUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getEpisodePortraitImageUrl());
        }
        if (value.getEpisodeBackgroundImageUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEpisodeBackgroundImageUrl());
        }
        // The parent show id is always bound. getContinueWatchingTvShows uses it as the key for
        // loading the show each episode belongs to.
        stmt.bindLong(15, value.getEpisodeParentTvShowId());
        if (value.getEpisodeParentSeasonId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getEpisodeParentSeasonId());
        }
        if (value.getEpisodeWatchedTime() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getEpisodeWatchedTime());
        }
        // Duration and latest position decide whether an episode shows up in the continue-watching
        // list: the duration must be larger than the position and the position must not be 0. A
        // duration of 2700 with a position of 1200 qualifies; a position of 0 or of 2700 does not.
        if (value.getEpisodeVideoDuration() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getEpisodeVideoDuration());
        }
        if (value.getEpisodeLatestPosition() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getEpisodeLatestPosition());
        }
      }
    };
    // Sets the favourite flag and its change date on one movie in place and leaves every other
    // column as stored. The binding order is flag, date, then id.
    this.__preparedStmtOfUpdateMovieFavoriteData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE vods Set isFavorite = ? ,changeFavoriteStateDate = ? WHERE id = ?";
        return _query;
      }
    };
    // Records playback progress for one movie. The latestPosition!=videoDuration condition
    // compares the values already stored, not the new ones. A row stored with position 5400 and
    // duration 5400 is left unchanged, while a row stored at 1200 of 5400 takes whatever values
    // are passed in.
    this.__preparedStmtOfUpdateMovieWatchedData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE vods Set watched = ? ,watched_date = ? , latestPosition = ? , videoDuration = ? WHERE id = ? AND latestPosition!=videoDuration";
        return _query;
      }
    };
    // Deletes the vods row with one id. An id with no row changes nothing and raises no error.
    this.__preparedStmtOfDeleteMovieFromDb = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = " DELETE FROM vods WHERE id =?";
        return _query;
      }
    };
    // Deletes every vods row with no condition. Shows, seasons and episodes are left alone; each
    // of them has its own clear statement.
    this.__preparedStmtOfClearAllVods = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vods";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllTvShows = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tvshows";
        return _query;
      }
    };
    // Deletes the tvshows row whose id matches the one bound value. Seasons and episodes that
    // refer to that show are not touched by this statement.
    this.__preparedStmtOfDeleteTvShowFromFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = " DELETE FROM tvshows WHERE id IN (?)";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllSeasons = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tv_shows_seasons";
        return _query;
      }
    };
    // Clears tv_shows_episodes. Once it has run, getContinueWatchingTvShows returns an empty list,
    // because that query starts from episodes.
    this.__preparedStmtOfClearAllEpisodes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tv_shows_episodes";
        return _query;
      }
    };
    // Updates the favourite flag and date on one tvshows row, bound as flag, date and id, in the
    // order updateTvShowsFavoriteData uses.
    this.__preparedStmtOfUpdateTvShowsFavoriteData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tvshows Set isFavorite = ? ,changeFavoriteStateDate = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one movie row. The adapter call runs in its own transaction, which nests
   * inside the caller's transaction when one is already open on the same database, as in the
   * delegated default methods.
   */
  @Override
  public void insertVod(final VodDb vod) {
    // Runs the check before any transaction is opened, so if it fails nothing has been written.
    __db.assertNotSuspendingTransaction();
    // The steps run in the order begin, insert, mark successful, end. endTransaction commits only
    // if setTransactionSuccessful ran, so an exception from insert skips the mark, and the finally
    // block then rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVodDb.insert(vod);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces one show row with the same transaction pattern as insertVod; because of
   * the replace rule, an existing show's favourite fields are overwritten by the new object's
   * values.
   */
  @Override
  public void insertTvShow(final TvShowDb tvShow) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvShowDb.insert(tvShow);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces one season row. The continue-watching join finds this season only when its
   * id and seasonParentShowId equal the episode's season and show ids.
   */
  @Override
  public void insertTvShowSeason(final TvShowSeasonDb tvShowSeason) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvShowSeasonDb.insert(tvShowSeason);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces one episode row. The row appears in the continue-watching results once its
   * stored position and duration pass that query's filter.
   */
  @Override
  public void insertTvShowEpisode(final TvShowEpisodeDb tvShowEpisode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvShowEpisodeDb.insert(tvShowEpisode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the interface's default updateOrInsertMovie body with this DAO as the receiver, inside
   * one transaction. Each write the default body makes through this object opens a nested
   * transaction on the same database, so all of them commit when this method marks success, or all
   * roll back if the body throws.
   */
  @Override
  public void updateOrInsertMovie(final boolean flag, final VodDb vod) {
    __db.beginTransaction();
    try {
      VodDao.DefaultImpls.updateOrInsertMovie(VodDao_Impl.this, flag, vod);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the default clearAll body inside one transaction, so whatever it deletes takes effect
   * together. A failure part-way through leaves the tables as they were before the call.
   */
  @Override
  public void clearAll() {
    __db.beginTransaction();
    try {
      VodDao.DefaultImpls.clearAll(VodDao_Impl.this);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the default insertContinueWatchingEpisode body with the episode, season and show inside
   * one transaction. Whatever writes that body makes for the three objects either all commit or
   * none do.
   */
  @Override
  public void insertContinueWatchingEpisode(final TvShowEpisodeDb episode,
      final TvShowSeasonDb season, final TvShowDb tvShow) {
    __db.beginTransaction();
    try {
      VodDao.DefaultImpls.insertContinueWatchingEpisode(VodDao_Impl.this, episode, season, tvShow);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the favourite flag and change date for one movie. isFavorite becomes 1 or 0 and the
   * date is stored as given. The date later orders getMoviesFavoriteWithRestrictedCounts, so a
   * larger date puts the movie earlier in that list.
   */
  @Override
  public void updateMovieFavoriteData(final boolean isFavorite, final long date, final int vodId) {
    __db.assertNotSuspendingTransaction();
    // acquire() hands out the shared compiled statement. Arguments are bound by 1-based index, in
    // the order the placeholders appear in the UPDATE text.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMovieFavoriteData.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, date);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, vodId);
    // Binding happens before the transaction opens. executeUpdateDelete then runs inside the
    // transaction and returns a count of affected rows, which this method does not use.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction, so the statement is handed back for reuse whether the
      // update committed or threw.
      __preparedStmtOfUpdateMovieFavoriteData.release(_stmt);
    }
  }

  /**
   * Updates the watched flag, watched date, latest position and duration of one movie, bound in
   * that order before the id. Because the WHERE clause also checks stored values, a movie already
   * stored with a position equal to its duration keeps all four of its old values.
   */
  @Override
  public void updateMovieWatchedData(final boolean isWatched, final long watchedDate,
      final long latestPosition, final long videoDuration, final int vodId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMovieWatchedData.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isWatched ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, watchedDate);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, latestPosition);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, videoDuration);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, vodId);
    __db.beginTransaction();
    try {
      // The count of affected rows is dropped, so the caller cannot tell an unknown id or a row
      // skipped by the position check from a successful update.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMovieWatchedData.release(_stmt);
    }
  }

  /**
   * Deletes one movie by id through the shared DELETE statement. Deleting an id that is not stored
   * does nothing and raises no error.
   */
  @Override
  public void deleteMovieFromDb(final int vodId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMovieFromDb.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, vodId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMovieFromDb.release(_stmt);
    }
  }

  /**
   * Empties vods. The statement has no arguments, so it is acquired and executed without any
   * binding.
   */
  @Override
  public void clearAllVods() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllVods.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllVods.release(_stmt);
    }
  }

  /**
   * Empties tvshows only. Seasons and episodes stay, so getContinueWatchingTvShows can still
   * return episodes whose show lookup then gives null.
   */
  @Override
  public void clearAllTvShows() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllTvShows.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllTvShows.release(_stmt);
    }
  }

  /**
   * Removes the whole tvshows row for the given id, which is bound into the single IN placeholder.
   */
  @Override
  public void deleteTvShowFromFavorite(final int tvShowId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTvShowFromFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tvShowId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTvShowFromFavorite.release(_stmt);
    }
  }

  /**
   * Empties tv_shows_seasons. Episodes that pointed at those seasons stay, and the
   * continue-watching join then returns them with a null season.
   */
  @Override
  public void clearAllSeasons() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllSeasons.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllSeasons.release(_stmt);
    }
  }

  /**
   * Empties tv_shows_episodes, and with it the continue-watching list, because that query reads
   * from episodes first.
   */
  @Override
  public void clearAllEpisodes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllEpisodes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllEpisodes.release(_stmt);
    }
  }

  /**
   * Sets the favourite flag and change date on one tvshows row. vodId is compared with the id
   * column of tvshows. The date stored here orders getTvShowFavoriteWithRestrictedCounts.
   */
  @Override
  public void updateTvShowsFavoriteData(final boolean isFavorite, final long date,
      final int vodId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTvShowsFavoriteData.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, date);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, vodId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTvShowsFavoriteData.release(_stmt);
    }
  }

  /**
   * Returns every movie whose stored isFavorite is 1, in the order SQLite yields them, or an empty
   * list when none matches. The rows are mapped with the same field-by-field conversion that every
   * vods read uses.
   */
  @Override
  public List<VodDb> getAllFavoriteVods() {
    final String _sql = "SELECT * FROM vods WHERE isFavorite = 1";
    // Builds a query with 0 arguments. The RoomSQLiteQuery is taken from a shared pool and handed
    // back by release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passes no cancellation signal and asks for no cursor copy. The cursor stays open until the
    // finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow throws
      // when the result set lacks a column, so a renamed column fails here instead of producing
      // wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "watched");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfTrailerPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerPresent");
      final int _cursorIndexOfLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "latestPosition");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
      final int _cursorIndexOfWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfImageBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBackgroundUrl");
      final int _cursorIndexOfImageHorisontalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHorisontalUrl");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      // The list is given the row count as its initial capacity, so adding every row never grows
      // the backing array.
      final List<VodDb> _result = new ArrayList<VodDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final Integer _tmpYear;
        // Nullable integer columns are checked with isNull first, because reading NULL with getInt
        // would give a number instead of null.
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpLength;
        _tmpLength = _cursor.getString(_cursorIndexOfLength);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final boolean _tmpWatched;
        // watched is a non-null boolean. The stored integer is read and any non-zero value becomes
        // true, so 1 gives true and 0 gives false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        final Double _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final boolean _tmpTrailerPresent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrailerPresent);
        _tmpTrailerPresent = _tmp_1 != 0;
        final Long _tmpLatestPosition;
        if (_cursor.isNull(_cursorIndexOfLatestPosition)) {
          _tmpLatestPosition = null;
        } else {
          _tmpLatestPosition = _cursor.getLong(_cursorIndexOfLatestPosition);
        }
        final Long _tmpVideoDuration;
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _tmpVideoDuration = null;
        } else {
          _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        final Long _tmpUpdate;
        if (_cursor.isNull(_cursorIndexOfUpdate)) {
          _tmpUpdate = null;
        } else {
          _tmpUpdate = _cursor.getLong(_cursorIndexOfUpdate);
        }
        final Long _tmpWatched_date;
        if (_cursor.isNull(_cursorIndexOfWatchedDate)) {
          _tmpWatched_date = null;
        } else {
          _tmpWatched_date = _cursor.getLong(_cursorIndexOfWatchedDate);
        }
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final String _tmpImageBackgroundUrl;
        _tmpImageBackgroundUrl = _cursor.getString(_cursorIndexOfImageBackgroundUrl);
        final String _tmpImageHorisontalUrl;
        _tmpImageHorisontalUrl = _cursor.getString(_cursorIndexOfImageHorisontalUrl);
        // changeFavoriteStateDate is read as a primitive long without a null check, which matches
        // the adapter always binding it.
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        // The constructor arguments are positional and must follow VodDb's parameter order.
        // Swapping two String fields here would still compile and would put the data into the
        // wrong fields.
        _item = new VodDb(_tmpId,_tmpName,_tmpOrderType,_tmpYear,_tmpDirectors,_tmpLength,_tmpDescription,_tmpStars,_tmpResolution,_tmpWatched,_tmpPrice,_tmpImageUrl,_tmpAgeRatings,_tmpTrailerPresent,_tmpLatestPosition,_tmpVideoDuration,_tmpUpdate,_tmpWatched_date,_tmpIsFavorite,_tmpImageBackgroundUrl,_tmpImageHorisontalUrl,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally gives back both resources even when
      // mapping throws part-way through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most count favourite movies, ordered by changeFavoriteStateDate from the largest
   * value down. With three favourites dated 100, 300 and 200 and a count of 2, the result is the
   * movie dated 300 followed by the one dated 200. A count of 0 gives an empty list.
   */
  @Override
  public List<VodDb> getMoviesFavoriteWithRestrictedCounts(final int count) {
    final String _sql = "SELECT * FROM vods WHERE isFavorite = 1  ORDER BY changeFavoriteStateDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // count is the only bound argument and fills the LIMIT placeholder.
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "watched");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfTrailerPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerPresent");
      final int _cursorIndexOfLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "latestPosition");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
      final int _cursorIndexOfWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfImageBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBackgroundUrl");
      final int _cursorIndexOfImageHorisontalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHorisontalUrl");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final List<VodDb> _result = new ArrayList<VodDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpLength;
        _tmpLength = _cursor.getString(_cursorIndexOfLength);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        final Double _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final boolean _tmpTrailerPresent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrailerPresent);
        _tmpTrailerPresent = _tmp_1 != 0;
        final Long _tmpLatestPosition;
        if (_cursor.isNull(_cursorIndexOfLatestPosition)) {
          _tmpLatestPosition = null;
        } else {
          _tmpLatestPosition = _cursor.getLong(_cursorIndexOfLatestPosition);
        }
        final Long _tmpVideoDuration;
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _tmpVideoDuration = null;
        } else {
          _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        final Long _tmpUpdate;
        if (_cursor.isNull(_cursorIndexOfUpdate)) {
          _tmpUpdate = null;
        } else {
          _tmpUpdate = _cursor.getLong(_cursorIndexOfUpdate);
        }
        final Long _tmpWatched_date;
        if (_cursor.isNull(_cursorIndexOfWatchedDate)) {
          _tmpWatched_date = null;
        } else {
          _tmpWatched_date = _cursor.getLong(_cursorIndexOfWatchedDate);
        }
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final String _tmpImageBackgroundUrl;
        _tmpImageBackgroundUrl = _cursor.getString(_cursorIndexOfImageBackgroundUrl);
        final String _tmpImageHorisontalUrl;
        _tmpImageHorisontalUrl = _cursor.getString(_cursorIndexOfImageHorisontalUrl);
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _item = new VodDb(_tmpId,_tmpName,_tmpOrderType,_tmpYear,_tmpDirectors,_tmpLength,_tmpDescription,_tmpStars,_tmpResolution,_tmpWatched,_tmpPrice,_tmpImageUrl,_tmpAgeRatings,_tmpTrailerPresent,_tmpLatestPosition,_tmpVideoDuration,_tmpUpdate,_tmpWatched_date,_tmpIsFavorite,_tmpImageBackgroundUrl,_tmpImageHorisontalUrl,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one movie by id. Only the first row of the cursor is mapped, so the result is either
   * that row's VodDb or null.
   */
  @Override
  public VodDb getVodFromDB(final int vodId) {
    final String _sql = "SELECT * FROM vods WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vodId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "watched");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfTrailerPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerPresent");
      final int _cursorIndexOfLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "latestPosition");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
      final int _cursorIndexOfWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfImageBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBackgroundUrl");
      final int _cursorIndexOfImageHorisontalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHorisontalUrl");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final VodDb _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch
      // instead of reading columns from a row that does not exist.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpLength;
        _tmpLength = _cursor.getString(_cursorIndexOfLength);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        final Double _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final boolean _tmpTrailerPresent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrailerPresent);
        _tmpTrailerPresent = _tmp_1 != 0;
        final Long _tmpLatestPosition;
        if (_cursor.isNull(_cursorIndexOfLatestPosition)) {
          _tmpLatestPosition = null;
        } else {
          _tmpLatestPosition = _cursor.getLong(_cursorIndexOfLatestPosition);
        }
        final Long _tmpVideoDuration;
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _tmpVideoDuration = null;
        } else {
          _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        final Long _tmpUpdate;
        if (_cursor.isNull(_cursorIndexOfUpdate)) {
          _tmpUpdate = null;
        } else {
          _tmpUpdate = _cursor.getLong(_cursorIndexOfUpdate);
        }
        final Long _tmpWatched_date;
        if (_cursor.isNull(_cursorIndexOfWatchedDate)) {
          _tmpWatched_date = null;
        } else {
          _tmpWatched_date = _cursor.getLong(_cursorIndexOfWatchedDate);
        }
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final String _tmpImageBackgroundUrl;
        _tmpImageBackgroundUrl = _cursor.getString(_cursorIndexOfImageBackgroundUrl);
        final String _tmpImageHorisontalUrl;
        _tmpImageHorisontalUrl = _cursor.getString(_cursorIndexOfImageHorisontalUrl);
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _result = new VodDb(_tmpId,_tmpName,_tmpOrderType,_tmpYear,_tmpDirectors,_tmpLength,_tmpDescription,_tmpStars,_tmpResolution,_tmpWatched,_tmpPrice,_tmpImageUrl,_tmpAgeRatings,_tmpTrailerPresent,_tmpLatestPosition,_tmpVideoDuration,_tmpUpdate,_tmpWatched_date,_tmpIsFavorite,_tmpImageBackgroundUrl,_tmpImageHorisontalUrl,_tmpChangeFavoriteStateDate);
      } else {
        // No row for the id gives null, so callers have to check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count movies that are part-way through: the stored position is above 0 and the
   * duration is larger than the position, newest watched_date first. A movie at 1200 of 5400
   * qualifies; one at 0 of 5400 or at 5400 of 5400 does not.
   */
  @Override
  public List<VodDb> getLastWatchedVods(final int count) {
    final String _sql = "SELECT * FROM vods WHERE latestPosition > 0 AND videoDuration > latestPosition ORDER BY watched_date DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // count fills the LIMIT placeholder; a count of 0 returns no rows even when movies qualify.
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "watched");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfTrailerPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerPresent");
      final int _cursorIndexOfLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "latestPosition");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
      final int _cursorIndexOfWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfImageBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBackgroundUrl");
      final int _cursorIndexOfImageHorisontalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHorisontalUrl");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final List<VodDb> _result = new ArrayList<VodDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpLength;
        _tmpLength = _cursor.getString(_cursorIndexOfLength);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        final Double _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final boolean _tmpTrailerPresent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrailerPresent);
        _tmpTrailerPresent = _tmp_1 != 0;
        final Long _tmpLatestPosition;
        if (_cursor.isNull(_cursorIndexOfLatestPosition)) {
          _tmpLatestPosition = null;
        } else {
          _tmpLatestPosition = _cursor.getLong(_cursorIndexOfLatestPosition);
        }
        final Long _tmpVideoDuration;
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _tmpVideoDuration = null;
        } else {
          _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        final Long _tmpUpdate;
        if (_cursor.isNull(_cursorIndexOfUpdate)) {
          _tmpUpdate = null;
        } else {
          _tmpUpdate = _cursor.getLong(_cursorIndexOfUpdate);
        }
        final Long _tmpWatched_date;
        if (_cursor.isNull(_cursorIndexOfWatchedDate)) {
          _tmpWatched_date = null;
        } else {
          _tmpWatched_date = _cursor.getLong(_cursorIndexOfWatchedDate);
        }
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final String _tmpImageBackgroundUrl;
        _tmpImageBackgroundUrl = _cursor.getString(_cursorIndexOfImageBackgroundUrl);
        final String _tmpImageHorisontalUrl;
        _tmpImageHorisontalUrl = _cursor.getString(_cursorIndexOfImageHorisontalUrl);
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _item = new VodDb(_tmpId,_tmpName,_tmpOrderType,_tmpYear,_tmpDirectors,_tmpLength,_tmpDescription,_tmpStars,_tmpResolution,_tmpWatched,_tmpPrice,_tmpImageUrl,_tmpAgeRatings,_tmpTrailerPresent,_tmpLatestPosition,_tmpVideoDuration,_tmpUpdate,_tmpWatched_date,_tmpIsFavorite,_tmpImageBackgroundUrl,_tmpImageHorisontalUrl,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count movies whose watched column is true, ordered by watched_date from newest
   * to oldest.
   */
  @Override
  public List<VodDb> getWatchedMovies(final int count) {
    // The bare WHERE watched applies SQLite's truth test to the stored integer, so rows stored
    // with 1 match and rows stored with 0 do not.
    final String _sql = "SELECT * FROM vods WHERE watched ORDER BY watched_date DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "watched");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfTrailerPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerPresent");
      final int _cursorIndexOfLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "latestPosition");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
      final int _cursorIndexOfWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfImageBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBackgroundUrl");
      final int _cursorIndexOfImageHorisontalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHorisontalUrl");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final List<VodDb> _result = new ArrayList<VodDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpLength;
        _tmpLength = _cursor.getString(_cursorIndexOfLength);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        final Double _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final boolean _tmpTrailerPresent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrailerPresent);
        _tmpTrailerPresent = _tmp_1 != 0;
        final Long _tmpLatestPosition;
        if (_cursor.isNull(_cursorIndexOfLatestPosition)) {
          _tmpLatestPosition = null;
        } else {
          _tmpLatestPosition = _cursor.getLong(_cursorIndexOfLatestPosition);
        }
        final Long _tmpVideoDuration;
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _tmpVideoDuration = null;
        } else {
          _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        final Long _tmpUpdate;
        if (_cursor.isNull(_cursorIndexOfUpdate)) {
          _tmpUpdate = null;
        } else {
          _tmpUpdate = _cursor.getLong(_cursorIndexOfUpdate);
        }
        final Long _tmpWatched_date;
        if (_cursor.isNull(_cursorIndexOfWatchedDate)) {
          _tmpWatched_date = null;
        } else {
          _tmpWatched_date = _cursor.getLong(_cursorIndexOfWatchedDate);
        }
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final String _tmpImageBackgroundUrl;
        _tmpImageBackgroundUrl = _cursor.getString(_cursorIndexOfImageBackgroundUrl);
        final String _tmpImageHorisontalUrl;
        _tmpImageHorisontalUrl = _cursor.getString(_cursorIndexOfImageHorisontalUrl);
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _item = new VodDb(_tmpId,_tmpName,_tmpOrderType,_tmpYear,_tmpDirectors,_tmpLength,_tmpDescription,_tmpStars,_tmpResolution,_tmpWatched,_tmpPrice,_tmpImageUrl,_tmpAgeRatings,_tmpTrailerPresent,_tmpLatestPosition,_tmpVideoDuration,_tmpUpdate,_tmpWatched_date,_tmpIsFavorite,_tmpImageBackgroundUrl,_tmpImageHorisontalUrl,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored movie with no filter and no ORDER BY. An empty table gives an empty list.
   */
  @Override
  public List<VodDb> getAllVodsFromDb() {
    final String _sql = "SELECT * FROM vods ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "watched");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfTrailerPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerPresent");
      final int _cursorIndexOfLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "latestPosition");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "update");
      final int _cursorIndexOfWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "watched_date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfImageBackgroundUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBackgroundUrl");
      final int _cursorIndexOfImageHorisontalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHorisontalUrl");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final List<VodDb> _result = new ArrayList<VodDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VodDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpLength;
        _tmpLength = _cursor.getString(_cursorIndexOfLength);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        final Double _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final boolean _tmpTrailerPresent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfTrailerPresent);
        _tmpTrailerPresent = _tmp_1 != 0;
        final Long _tmpLatestPosition;
        if (_cursor.isNull(_cursorIndexOfLatestPosition)) {
          _tmpLatestPosition = null;
        } else {
          _tmpLatestPosition = _cursor.getLong(_cursorIndexOfLatestPosition);
        }
        final Long _tmpVideoDuration;
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _tmpVideoDuration = null;
        } else {
          _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        final Long _tmpUpdate;
        if (_cursor.isNull(_cursorIndexOfUpdate)) {
          _tmpUpdate = null;
        } else {
          _tmpUpdate = _cursor.getLong(_cursorIndexOfUpdate);
        }
        final Long _tmpWatched_date;
        if (_cursor.isNull(_cursorIndexOfWatchedDate)) {
          _tmpWatched_date = null;
        } else {
          _tmpWatched_date = _cursor.getLong(_cursorIndexOfWatchedDate);
        }
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final String _tmpImageBackgroundUrl;
        _tmpImageBackgroundUrl = _cursor.getString(_cursorIndexOfImageBackgroundUrl);
        final String _tmpImageHorisontalUrl;
        _tmpImageHorisontalUrl = _cursor.getString(_cursorIndexOfImageHorisontalUrl);
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _item = new VodDb(_tmpId,_tmpName,_tmpOrderType,_tmpYear,_tmpDirectors,_tmpLength,_tmpDescription,_tmpStars,_tmpResolution,_tmpWatched,_tmpPrice,_tmpImageUrl,_tmpAgeRatings,_tmpTrailerPresent,_tmpLatestPosition,_tmpVideoDuration,_tmpUpdate,_tmpWatched_date,_tmpIsFavorite,_tmpImageBackgroundUrl,_tmpImageHorisontalUrl,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects every tvshows row and maps each one into a TvShowDb, in cursor order.
   */
  @Override
  public List<TvShowDb> getAllFavoritesTvShowsFromDb() {
    final String _sql = "SELECT * FROM tvshows ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLandscapeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "landscapeImageUrl");
      final int _cursorIndexOfIsTrailerExists = CursorUtil.getColumnIndexOrThrow(_cursor, "isTrailerExists");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfPortraitImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "portraitImageUrl");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfIsWithSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "isWithSeason");
      final int _cursorIndexOfBackgroundImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUrl");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final List<TvShowDb> _result = new ArrayList<TvShowDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TvShowDb _item;
        final String _tmpLandscapeImageUrl;
        _tmpLandscapeImageUrl = _cursor.getString(_cursorIndexOfLandscapeImageUrl);
        final Boolean _tmpIsTrailerExists;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsTrailerExists)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsTrailerExists);
        }
        // Decodes three states: NULL gives a null Boolean, 0 gives false and any other integer
        // gives true. This reverses the adapter's encoding.
        _tmpIsTrailerExists = _tmp == null ? null : _tmp != 0;
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpPortraitImageUrl;
        _tmpPortraitImageUrl = _cursor.getString(_cursorIndexOfPortraitImageUrl);
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final int _tmpId;
        // The show id is read as a primitive int. It is the same key used to attach shows to
        // episodes in getContinueWatchingTvShows.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final Boolean _tmpIsWithSeason;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsWithSeason)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsWithSeason);
        }
        _tmpIsWithSeason = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpBackgroundImageUrl;
        _tmpBackgroundImageUrl = _cursor.getString(_cursorIndexOfBackgroundImageUrl);
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _item = new TvShowDb(_tmpLandscapeImageUrl,_tmpIsTrailerExists,_tmpYear,_tmpPortraitImageUrl,_tmpDirectors,_tmpName,_tmpDescription,_tmpAgeRatings,_tmpId,_tmpStars,_tmpIsWithSeason,_tmpBackgroundImageUrl,_tmpIsFavorite,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most count tvshows rows, ordered by changeFavoriteStateDate from the largest value
   * down. With dates 50, 90 and 70 and a count of 2, the result holds the shows dated 90 and 70.
   */
  @Override
  public List<TvShowDb> getTvShowFavoriteWithRestrictedCounts(final int count) {
    final String _sql = "SELECT * FROM tvshows  ORDER BY changeFavoriteStateDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLandscapeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "landscapeImageUrl");
      final int _cursorIndexOfIsTrailerExists = CursorUtil.getColumnIndexOrThrow(_cursor, "isTrailerExists");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfPortraitImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "portraitImageUrl");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfIsWithSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "isWithSeason");
      final int _cursorIndexOfBackgroundImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUrl");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      final List<TvShowDb> _result = new ArrayList<TvShowDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TvShowDb _item;
        final String _tmpLandscapeImageUrl;
        _tmpLandscapeImageUrl = _cursor.getString(_cursorIndexOfLandscapeImageUrl);
        final Boolean _tmpIsTrailerExists;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsTrailerExists)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsTrailerExists);
        }
        _tmpIsTrailerExists = _tmp == null ? null : _tmp != 0;
        final Integer _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getInt(_cursorIndexOfYear);
        }
        final String _tmpPortraitImageUrl;
        _tmpPortraitImageUrl = _cursor.getString(_cursorIndexOfPortraitImageUrl);
        final String _tmpDirectors;
        _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpAgeRatings;
        _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpStars;
        _tmpStars = _cursor.getString(_cursorIndexOfStars);
        final Boolean _tmpIsWithSeason;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsWithSeason)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsWithSeason);
        }
        _tmpIsWithSeason = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpBackgroundImageUrl;
        _tmpBackgroundImageUrl = _cursor.getString(_cursorIndexOfBackgroundImageUrl);
        final boolean _tmpIsFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_2 != 0;
        final long _tmpChangeFavoriteStateDate;
        _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
        _item = new TvShowDb(_tmpLandscapeImageUrl,_tmpIsTrailerExists,_tmpYear,_tmpPortraitImageUrl,_tmpDirectors,_tmpName,_tmpDescription,_tmpAgeRatings,_tmpId,_tmpStars,_tmpIsWithSeason,_tmpBackgroundImageUrl,_tmpIsFavorite,_tmpChangeFavoriteStateDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the continue-watching list. Each result pairs an in-progress episode with its season
   * and its parent show, each null when no row for it is stored. The main query reads episode and
   * season columns, and the shows are loaded afterwards by a separate query keyed on
   * episodeParentTvShowId. Everything runs in one transaction so both queries see the same data.
   */
  @Override
  public List<TvShowDashboardEpisodeDb> getContinueWatchingTvShows() {
    // The LEFT JOIN keeps episodes that have no matching season and fills their season columns
    // with NULL. An episode qualifies when its duration is larger than its position and the
    // position is not 0, for example 2700 and 1200. Rows come newest episodeWatchedTime first,
    // with at most 36 returned.
    final String _sql = "SELECT tv_shows_episodes.* , tv_shows_seasons.* FROM tv_shows_episodes LEFT JOIN tv_shows_seasons ON tv_shows_episodes.episodeParentTvShowId =tv_shows_seasons.seasonParentShowId AND tv_shows_episodes.episodeParentSeasonId =tv_shows_seasons.id WHERE episodeVideoDuration>episodeLatestPosition AND episodeLatestPosition!=0 ORDER BY episodeWatchedTime DESC LIMIT 36 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The transaction covers both the join query and the show lookup. It is marked successful only
    // after both have finished, and endTransaction in the outer finally runs even if mapping
    // throws.
    __db.beginTransaction();
    try {
      // The cursor is walked twice, once to collect keys and once to build rows, so it stays open
      // for the whole method.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfEpisodeDisplayNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDisplayNumber");
        final int _cursorIndexOfEpisodeWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeWatched");
        final int _cursorIndexOfEpisodeReleaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeReleaseTime");
        final int _cursorIndexOfEpisodeDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDirectors");
        final int _cursorIndexOfEpisodeSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeSortOrder");
        final int _cursorIndexOfEpisodeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeLength");
        final int _cursorIndexOfEpisodeName = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeName");
        final int _cursorIndexOfEpisodeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDescription");
        final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
        final int _cursorIndexOfEpisodeStars = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeStars");
        final int _cursorIndexOfEpisodeResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeResolution");
        final int _cursorIndexOfEpisodeLandscapeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeLandscapeImageUrl");
        final int _cursorIndexOfEpisodePortraitImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodePortraitImageUrl");
        final int _cursorIndexOfEpisodeBackgroundImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeBackgroundImageUrl");
        final int _cursorIndexOfEpisodeParentTvShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeParentTvShowId");
        final int _cursorIndexOfEpisodeParentSeasonId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeParentSeasonId");
        final int _cursorIndexOfEpisodeWatchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeWatchedTime");
        final int _cursorIndexOfEpisodeVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeVideoDuration");
        final int _cursorIndexOfEpisodeLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeLatestPosition");
        final int _cursorIndexOfSeasonDisplayNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonDisplayNumber");
        final int _cursorIndexOfSeasonYear = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonYear");
        final int _cursorIndexOfSeasonDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonDirectors");
        final int _cursorIndexOfSeasonSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonSortOrder");
        final int _cursorIndexOfSeasonName = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonName");
        final int _cursorIndexOfSeasonDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonDescription");
        // The only unprefixed id column in this join belongs to tv_shows_seasons, because episodes
        // use episodeId, so this index reads the season id.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfSeasonStars = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonStars");
        final int _cursorIndexOfSeasonParentShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonParentShowId");
        // Collects the distinct parent show ids as keys with null values. Ten episodes from the
        // same show leave a single key, so that show is fetched only once.
        final LongSparseArray<TvShowDb> _collectionTvShowDb = new LongSparseArray<TvShowDb>();
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfEpisodeParentTvShowId);
          _collectionTvShowDb.put(_tmpKey, null);
        }
        // Rewinds to before the first row so the second loop starts again at row 0.
        _cursor.moveToPosition(-1);
        // Fills the map's values with TvShowDb objects for the collected ids; ids with no tvshows
        // row keep a null value. With at most 36 rows there are at most 36 keys, so the lookup
        // always takes its single-query path.
        __fetchRelationshiptvshowsAscomTordanorAndroidDataDbDbVodEntityTvShowDb(_collectionTvShowDb);
        final List<TvShowDashboardEpisodeDb> _result = new ArrayList<TvShowDashboardEpisodeDb>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final TvShowDashboardEpisodeDb _item;
          final TvShowEpisodeDb _tmpEpisodeDb;
          // An episode object is built unless every episode column in the row is NULL; only then
          // is the episode left null.
          if (! (_cursor.isNull(_cursorIndexOfEpisodeDisplayNumber) && _cursor.isNull(_cursorIndexOfEpisodeWatched) && _cursor.isNull(_cursorIndexOfEpisodeReleaseTime) && _cursor.isNull(_cursorIndexOfEpisodeDirectors) && _cursor.isNull(_cursorIndexOfEpisodeSortOrder) && _cursor.isNull(_cursorIndexOfEpisodeLength) && _cursor.isNull(_cursorIndexOfEpisodeName) && _cursor.isNull(_cursorIndexOfEpisodeDescription) && _cursor.isNull(_cursorIndexOfEpisodeId) && _cursor.isNull(_cursorIndexOfEpisodeStars) && _cursor.isNull(_cursorIndexOfEpisodeResolution) && _cursor.isNull(_cursorIndexOfEpisodeLandscapeImageUrl) && _cursor.isNull(_cursorIndexOfEpisodePortraitImageUrl) && _cursor.isNull(_cursorIndexOfEpisodeBackgroundImageUrl) && _cursor.isNull(_cursorIndexOfEpisodeParentTvShowId) && _cursor.isNull(_cursorIndexOfEpisodeParentSeasonId) && _cursor.isNull(_cursorIndexOfEpisodeWatchedTime) && _cursor.isNull(_cursorIndexOfEpisodeVideoDuration) && _cursor.isNull(_cursorIndexOfEpisodeLatestPosition))) {
            final String _tmpEpisodeDisplayNumber;
            _tmpEpisodeDisplayNumber = _cursor.getString(_cursorIndexOfEpisodeDisplayNumber);
            final Boolean _tmpEpisodeWatched;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfEpisodeWatched)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfEpisodeWatched);
            }
            _tmpEpisodeWatched = _tmp == null ? null : _tmp != 0;
            final Integer _tmpEpisodeReleaseTime;
            if (_cursor.isNull(_cursorIndexOfEpisodeReleaseTime)) {
              _tmpEpisodeReleaseTime = null;
            } else {
              _tmpEpisodeReleaseTime = _cursor.getInt(_cursorIndexOfEpisodeReleaseTime);
            }
            final String _tmpEpisodeDirectors;
            _tmpEpisodeDirectors = _cursor.getString(_cursorIndexOfEpisodeDirectors);
            final Integer _tmpEpisodeSortOrder;
            if (_cursor.isNull(_cursorIndexOfEpisodeSortOrder)) {
              _tmpEpisodeSortOrder = null;
            } else {
              _tmpEpisodeSortOrder = _cursor.getInt(_cursorIndexOfEpisodeSortOrder);
            }
            final String _tmpEpisodeLength;
            _tmpEpisodeLength = _cursor.getString(_cursorIndexOfEpisodeLength);
            final String _tmpEpisodeName;
            _tmpEpisodeName = _cursor.getString(_cursorIndexOfEpisodeName);
            final String _tmpEpisodeDescription;
            _tmpEpisodeDescription = _cursor.getString(_cursorIndexOfEpisodeDescription);
            final int _tmpEpisodeId;
            _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
            final String _tmpEpisodeStars;
            _tmpEpisodeStars = _cursor.getString(_cursorIndexOfEpisodeStars);
            final String _tmpEpisodeResolution;
            _tmpEpisodeResolution = _cursor.getString(_cursorIndexOfEpisodeResolution);
            final String _tmpEpisodeLandscapeImageUrl;
            _tmpEpisodeLandscapeImageUrl = _cursor.getString(_cursorIndexOfEpisodeLandscapeImageUrl);
            final String _tmpEpisodePortraitImageUrl;
            _tmpEpisodePortraitImageUrl = _cursor.getString(_cursorIndexOfEpisodePortraitImageUrl);
            final String _tmpEpisodeBackgroundImageUrl;
            _tmpEpisodeBackgroundImageUrl = _cursor.getString(_cursorIndexOfEpisodeBackgroundImageUrl);
            final int _tmpEpisodeParentTvShowId;
            _tmpEpisodeParentTvShowId = _cursor.getInt(_cursorIndexOfEpisodeParentTvShowId);
            final Integer _tmpEpisodeParentSeasonId;
            if (_cursor.isNull(_cursorIndexOfEpisodeParentSeasonId)) {
              _tmpEpisodeParentSeasonId = null;
            } else {
              _tmpEpisodeParentSeasonId = _cursor.getInt(_cursorIndexOfEpisodeParentSeasonId);
            }
            final Long _tmpEpisodeWatchedTime;
            if (_cursor.isNull(_cursorIndexOfEpisodeWatchedTime)) {
              _tmpEpisodeWatchedTime = null;
            } else {
              _tmpEpisodeWatchedTime = _cursor.getLong(_cursorIndexOfEpisodeWatchedTime);
            }
            final Long _tmpEpisodeVideoDuration;
            if (_cursor.isNull(_cursorIndexOfEpisodeVideoDuration)) {
              _tmpEpisodeVideoDuration = null;
            } else {
              _tmpEpisodeVideoDuration = _cursor.getLong(_cursorIndexOfEpisodeVideoDuration);
            }
            final Long _tmpEpisodeLatestPosition;
            if (_cursor.isNull(_cursorIndexOfEpisodeLatestPosition)) {
              _tmpEpisodeLatestPosition = null;
            } else {
              _tmpEpisodeLatestPosition = _cursor.getLong(_cursorIndexOfEpisodeLatestPosition);
            }
            _tmpEpisodeDb = new TvShowEpisodeDb(_tmpEpisodeDisplayNumber,_tmpEpisodeWatched,_tmpEpisodeReleaseTime,_tmpEpisodeDirectors,_tmpEpisodeSortOrder,_tmpEpisodeLength,_tmpEpisodeName,_tmpEpisodeDescription,_tmpEpisodeId,_tmpEpisodeStars,_tmpEpisodeResolution,_tmpEpisodeLandscapeImageUrl,_tmpEpisodePortraitImageUrl,_tmpEpisodeBackgroundImageUrl,_tmpEpisodeParentTvShowId,_tmpEpisodeParentSeasonId,_tmpEpisodeWatchedTime,_tmpEpisodeVideoDuration,_tmpEpisodeLatestPosition);
          } else {
            _tmpEpisodeDb = null;
          }
          final TvShowSeasonDb _tmpSeasonDb;
          // Every season column is NULL when the LEFT JOIN found no season with the same parent
          // show id and season id, and the season is then null. An episode stored with a null
          // episodeParentSeasonId never matches the equality, so it always gets a null season.
          if (! (_cursor.isNull(_cursorIndexOfSeasonDisplayNumber) && _cursor.isNull(_cursorIndexOfSeasonYear) && _cursor.isNull(_cursorIndexOfSeasonDirectors) && _cursor.isNull(_cursorIndexOfSeasonSortOrder) && _cursor.isNull(_cursorIndexOfSeasonName) && _cursor.isNull(_cursorIndexOfSeasonDescription) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfSeasonStars) && _cursor.isNull(_cursorIndexOfSeasonParentShowId))) {
            final String _tmpSeasonDisplayNumber;
            _tmpSeasonDisplayNumber = _cursor.getString(_cursorIndexOfSeasonDisplayNumber);
            final Integer _tmpSeasonYear;
            if (_cursor.isNull(_cursorIndexOfSeasonYear)) {
              _tmpSeasonYear = null;
            } else {
              _tmpSeasonYear = _cursor.getInt(_cursorIndexOfSeasonYear);
            }
            final String _tmpSeasonDirectors;
            _tmpSeasonDirectors = _cursor.getString(_cursorIndexOfSeasonDirectors);
            final Integer _tmpSeasonSortOrder;
            if (_cursor.isNull(_cursorIndexOfSeasonSortOrder)) {
              _tmpSeasonSortOrder = null;
            } else {
              _tmpSeasonSortOrder = _cursor.getInt(_cursorIndexOfSeasonSortOrder);
            }
            final String _tmpSeasonName;
            _tmpSeasonName = _cursor.getString(_cursorIndexOfSeasonName);
            final String _tmpSeasonDescription;
            _tmpSeasonDescription = _cursor.getString(_cursorIndexOfSeasonDescription);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpSeasonStars;
            _tmpSeasonStars = _cursor.getString(_cursorIndexOfSeasonStars);
            final int _tmpSeasonParentShowId;
            _tmpSeasonParentShowId = _cursor.getInt(_cursorIndexOfSeasonParentShowId);
            _tmpSeasonDb = new TvShowSeasonDb(_tmpSeasonDisplayNumber,_tmpSeasonYear,_tmpSeasonDirectors,_tmpSeasonSortOrder,_tmpSeasonName,_tmpSeasonDescription,_tmpId,_tmpSeasonStars,_tmpSeasonParentShowId);
          } else {
            _tmpSeasonDb = null;
          }
          final TvShowDb _tmpShowDb;
          final long _tmpKey_1;
          // The parent show comes from the map filled earlier. get returns null for an id that had
          // no tvshows row, so an item's show may be null.
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfEpisodeParentTvShowId);
          _tmpShowDb = _collectionTvShowDb.get(_tmpKey_1);
          _item = new TvShowDashboardEpisodeDb(_tmpEpisodeDb,_tmpShowDb,_tmpSeasonDb);
          _result.add(_item);
        }
        // Success is marked only after every row has been mapped, just before the method returns.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every episode of one show within one season, in cursor order, using the same column
   * mapping as the continue-watching query but without the season or show join.
   */
  @Override
  public List<TvShowEpisodeDb> getEpisodeByTvShowAndSeason(final int tvShowId,
      final Integer tvShowSeason) {
    final String _sql = "SELECT * from tv_shows_episodes WHERE episodeParentTvShowId =? AND episodeParentSeasonId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The show id fills the first placeholder and the season id the second, in the order they
    // appear in the WHERE clause.
    _statement.bindLong(_argIndex, tvShowId);
    _argIndex = 2;
    if (tvShowSeason == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, tvShowSeason);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEpisodeDisplayNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDisplayNumber");
      final int _cursorIndexOfEpisodeWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeWatched");
      final int _cursorIndexOfEpisodeReleaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeReleaseTime");
      final int _cursorIndexOfEpisodeDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDirectors");
      final int _cursorIndexOfEpisodeSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeSortOrder");
      final int _cursorIndexOfEpisodeLength = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeLength");
      final int _cursorIndexOfEpisodeName = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeName");
      final int _cursorIndexOfEpisodeDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDescription");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfEpisodeStars = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeStars");
      final int _cursorIndexOfEpisodeResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeResolution");
      final int _cursorIndexOfEpisodeLandscapeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeLandscapeImageUrl");
      final int _cursorIndexOfEpisodePortraitImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodePortraitImageUrl");
      final int _cursorIndexOfEpisodeBackgroundImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeBackgroundImageUrl");
      final int _cursorIndexOfEpisodeParentTvShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeParentTvShowId");
      final int _cursorIndexOfEpisodeParentSeasonId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeParentSeasonId");
      final int _cursorIndexOfEpisodeWatchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeWatchedTime");
      final int _cursorIndexOfEpisodeVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeVideoDuration");
      final int _cursorIndexOfEpisodeLatestPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeLatestPosition");
      final List<TvShowEpisodeDb> _result = new ArrayList<TvShowEpisodeDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TvShowEpisodeDb _item;
        final String _tmpEpisodeDisplayNumber;
        _tmpEpisodeDisplayNumber = _cursor.getString(_cursorIndexOfEpisodeDisplayNumber);
        final Boolean _tmpEpisodeWatched;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfEpisodeWatched)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfEpisodeWatched);
        }
        _tmpEpisodeWatched = _tmp == null ? null : _tmp != 0;
        final Integer _tmpEpisodeReleaseTime;
        if (_cursor.isNull(_cursorIndexOfEpisodeReleaseTime)) {
          _tmpEpisodeReleaseTime = null;
        } else {
          _tmpEpisodeReleaseTime = _cursor.getInt(_cursorIndexOfEpisodeReleaseTime);
        }
        final String _tmpEpisodeDirectors;
        _tmpEpisodeDirectors = _cursor.getString(_cursorIndexOfEpisodeDirectors);
        final Integer _tmpEpisodeSortOrder;
        if (_cursor.isNull(_cursorIndexOfEpisodeSortOrder)) {
          _tmpEpisodeSortOrder = null;
        } else {
          _tmpEpisodeSortOrder = _cursor.getInt(_cursorIndexOfEpisodeSortOrder);
        }
        final String _tmpEpisodeLength;
        _tmpEpisodeLength = _cursor.getString(_cursorIndexOfEpisodeLength);
        final String _tmpEpisodeName;
        _tmpEpisodeName = _cursor.getString(_cursorIndexOfEpisodeName);
        final String _tmpEpisodeDescription;
        _tmpEpisodeDescription = _cursor.getString(_cursorIndexOfEpisodeDescription);
        final int _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final String _tmpEpisodeStars;
        _tmpEpisodeStars = _cursor.getString(_cursorIndexOfEpisodeStars);
        final String _tmpEpisodeResolution;
        _tmpEpisodeResolution = _cursor.getString(_cursorIndexOfEpisodeResolution);
        final String _tmpEpisodeLandscapeImageUrl;
        _tmpEpisodeLandscapeImageUrl = _cursor.getString(_cursorIndexOfEpisodeLandscapeImageUrl);
        final String _tmpEpisodePortraitImageUrl;
        _tmpEpisodePortraitImageUrl = _cursor.getString(_cursorIndexOfEpisodePortraitImageUrl);
        final String _tmpEpisodeBackgroundImageUrl;
        _tmpEpisodeBackgroundImageUrl = _cursor.getString(_cursorIndexOfEpisodeBackgroundImageUrl);
        final int _tmpEpisodeParentTvShowId;
        _tmpEpisodeParentTvShowId = _cursor.getInt(_cursorIndexOfEpisodeParentTvShowId);
        final Integer _tmpEpisodeParentSeasonId;
        if (_cursor.isNull(_cursorIndexOfEpisodeParentSeasonId)) {
          _tmpEpisodeParentSeasonId = null;
        } else {
          _tmpEpisodeParentSeasonId = _cursor.getInt(_cursorIndexOfEpisodeParentSeasonId);
        }
        final Long _tmpEpisodeWatchedTime;
        if (_cursor.isNull(_cursorIndexOfEpisodeWatchedTime)) {
          _tmpEpisodeWatchedTime = null;
        } else {
          _tmpEpisodeWatchedTime = _cursor.getLong(_cursorIndexOfEpisodeWatchedTime);
        }
        final Long _tmpEpisodeVideoDuration;
        if (_cursor.isNull(_cursorIndexOfEpisodeVideoDuration)) {
          _tmpEpisodeVideoDuration = null;
        } else {
          _tmpEpisodeVideoDuration = _cursor.getLong(_cursorIndexOfEpisodeVideoDuration);
        }
        final Long _tmpEpisodeLatestPosition;
        if (_cursor.isNull(_cursorIndexOfEpisodeLatestPosition)) {
          _tmpEpisodeLatestPosition = null;
        } else {
          _tmpEpisodeLatestPosition = _cursor.getLong(_cursorIndexOfEpisodeLatestPosition);
        }
        _item = new TvShowEpisodeDb(_tmpEpisodeDisplayNumber,_tmpEpisodeWatched,_tmpEpisodeReleaseTime,_tmpEpisodeDirectors,_tmpEpisodeSortOrder,_tmpEpisodeLength,_tmpEpisodeName,_tmpEpisodeDescription,_tmpEpisodeId,_tmpEpisodeStars,_tmpEpisodeResolution,_tmpEpisodeLandscapeImageUrl,_tmpEpisodePortraitImageUrl,_tmpEpisodeBackgroundImageUrl,_tmpEpisodeParentTvShowId,_tmpEpisodeParentSeasonId,_tmpEpisodeWatchedTime,_tmpEpisodeVideoDuration,_tmpEpisodeLatestPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes in one statement every movie whose id is in the given list. The SQL is built on each
   * call because the number of placeholders depends on the list size, so this statement is
   * compiled fresh instead of taken from a shared one.
   */
  @Override
  public void deleteNotValidVods(final List<Integer> didNotFindIdes) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(" DELETE FROM vods WHERE id IN (");
    final int _inputSize = didNotFindIdes.size();
    // Appends one comma-separated placeholder per id, so three ids give the text id IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds each id at the next 1-based index, in list order; a null element binds SQL NULL at its
    // position.
    for (Integer _item : didNotFindIdes) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Executes inside a transaction, the same way as the other writes.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads the TvShowDb row for every key in _map and stores it as that key's value. Keys whose id
   * has no tvshows row keep their null value, which getContinueWatchingTvShows reads as having no
   * show.
   */
  private void __fetchRelationshiptvshowsAscomTordanorAndroidDataDbDbVodEntityTvShowDb(
      final LongSparseArray<TvShowDb> _map) {
    // An empty map needs no query; returning here also avoids building an IN list with no
    // placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Load in batches of at most 999 keys to stay within the SQLite bind parameter limit
    if(_map.size() > 999) {
      // Keys are copied in index order into chunks of 999, and each full chunk is passed to a
      // recursive call. With 2500 keys that makes two full chunks of 999 and leaves 502 for the
      // final call.
      LongSparseArray<TvShowDb> _tmpInnerMap = new LongSparseArray<TvShowDb>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == 999) {
          __fetchRelationshiptvshowsAscomTordanorAndroidDataDbDbVodEntityTvShowDb(_tmpInnerMap);
          _tmpIndex = 0;
          _tmpInnerMap = new LongSparseArray<TvShowDb>(999);
        }
      }
      // Sends the final partial chunk, if there is one. When the size is an exact multiple of 999,
      // _tmpIndex is 0 here and no extra call is made.
      if(_tmpIndex > 0) {
        __fetchRelationshiptvshowsAscomTordanorAndroidDataDbDbVodEntityTvShowDb(_tmpInnerMap);
      }
      return;
    }
    // The single-batch path runs one SELECT with an IN list sized to the map, so four keys give
    // four placeholders.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `landscapeImageUrl`,`isTrailerExists`,`year`,`portraitImageUrl`,`directors`,`name`,`description`,`ageRatings`,`id`,`stars`,`isWithSeason`,`backgroundImageUrl`,`isFavorite`,`changeFavoriteStateDate` FROM `tvshows` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No other arguments come before the keys, so the argument count equals the number of keys.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's index order. LongSparseArray keeps its keys sorted, so the bound
    // ids are in ascending order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Uses the non-throwing lookup, so if the id column is missing the method returns with no
      // values filled and the cursor is still closed by the finally block.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfLandscapeImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "landscapeImageUrl");
      final int _cursorIndexOfIsTrailerExists = CursorUtil.getColumnIndexOrThrow(_cursor, "isTrailerExists");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfPortraitImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "portraitImageUrl");
      final int _cursorIndexOfDirectors = CursorUtil.getColumnIndexOrThrow(_cursor, "directors");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAgeRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "ageRatings");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStars = CursorUtil.getColumnIndexOrThrow(_cursor, "stars");
      final int _cursorIndexOfIsWithSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "isWithSeason");
      final int _cursorIndexOfBackgroundImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundImageUrl");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfChangeFavoriteStateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "changeFavoriteStateDate");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only rows whose id is one of the requested keys are stored, and each match replaces that
        // key's null placeholder.
        if (_map.containsKey(_tmpKey)) {
          final TvShowDb _item_1;
          final String _tmpLandscapeImageUrl;
          _tmpLandscapeImageUrl = _cursor.getString(_cursorIndexOfLandscapeImageUrl);
          final Boolean _tmpIsTrailerExists;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfIsTrailerExists)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfIsTrailerExists);
          }
          _tmpIsTrailerExists = _tmp == null ? null : _tmp != 0;
          final Integer _tmpYear;
          if (_cursor.isNull(_cursorIndexOfYear)) {
            _tmpYear = null;
          } else {
            _tmpYear = _cursor.getInt(_cursorIndexOfYear);
          }
          final String _tmpPortraitImageUrl;
          _tmpPortraitImageUrl = _cursor.getString(_cursorIndexOfPortraitImageUrl);
          final String _tmpDirectors;
          _tmpDirectors = _cursor.getString(_cursorIndexOfDirectors);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmpAgeRatings;
          _tmpAgeRatings = _cursor.getString(_cursorIndexOfAgeRatings);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpStars;
          _tmpStars = _cursor.getString(_cursorIndexOfStars);
          final Boolean _tmpIsWithSeason;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfIsWithSeason)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsWithSeason);
          }
          _tmpIsWithSeason = _tmp_1 == null ? null : _tmp_1 != 0;
          final String _tmpBackgroundImageUrl;
          _tmpBackgroundImageUrl = _cursor.getString(_cursorIndexOfBackgroundImageUrl);
          final boolean _tmpIsFavorite;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite);
          _tmpIsFavorite = _tmp_2 != 0;
          final long _tmpChangeFavoriteStateDate;
          _tmpChangeFavoriteStateDate = _cursor.getLong(_cursorIndexOfChangeFavoriteStateDate);
          _item_1 = new TvShowDb(_tmpLandscapeImageUrl,_tmpIsTrailerExists,_tmpYear,_tmpPortraitImageUrl,_tmpDirectors,_tmpName,_tmpDescription,_tmpAgeRatings,_tmpId,_tmpStars,_tmpIsWithSeason,_tmpBackgroundImageUrl,_tmpIsFavorite,_tmpChangeFavoriteStateDate);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Closes the cursor on every exit path, including the early return when the id column is
      // missing.
      _cursor.close();
    }
  }
}
