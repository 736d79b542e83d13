/*
 * Implements the TV data access object over a Room database with three tables: channels,
 * categories, and a channels_categories_junction table that links them through categoryId and
 * channelId. Writes go one of two ways. Insertion adapters bind entity getters to positional
 * placeholders, and shared prepared statements are acquired, bound, run inside a transaction and
 * released. Reads bind arguments to a pooled query, walk the cursor and rebuild BaseChannelDb or
 * TvCategoryDb objects column by column. Multi-step operations such as refreshTvContent run
 * through the interface's default implementations, which this class wraps in one transaction so
 * their nested calls commit or roll back together. Nullable Boolean fields are stored as 1, 0 or
 * NULL, and any non-zero value reads back as true.
 */
package com.tordanor.android.data_db.db.tv;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel;
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds;
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb;
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb;

import java.util.ArrayList;
import java.util.List;

public final class TvDao_Impl implements TvDao {
  /**
   * Database handle shared by every adapter and statement below; every transaction in this class
   * begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes channel rows for insertChannels; its conflict rule is set by the INSERT OR IGNORE query
   * built in the constructor.
   */
  private final EntityInsertionAdapter<BaseChannelDb> __insertionAdapterOfBaseChannelDb;

  /**
   * Writes category rows for insertCategory with INSERT OR REPLACE, so its conflict behaviour
   * differs from the channel adapter.
   */
  private final EntityInsertionAdapter<TvCategoryDb> __insertionAdapterOfTvCategoryDb;

  /**
   * Writes category-to-channel pairs for insertAssignedChannel.
   */
  private final EntityInsertionAdapter<AssignedChannelsAndCategoriesIds> __insertionAdapterOfAssignedChannelsAndCategoriesIds;

  /**
   * Each SharedSQLiteStatement holds one reusable compiled statement, built once in the
   * constructor. Methods acquire it, bind it, run it and release it in finally, so a missed
   * release would keep the next caller from reusing it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAssignedChannel;

  private final SharedSQLiteStatement __preparedStmtOfClearChannels;

  private final SharedSQLiteStatement __preparedStmtOfRemoveChannelById;

  private final SharedSQLiteStatement __preparedStmtOfClearCategory;

  /**
   * Update statement used by updateTvChannel; it never touches the watch counters.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTvChannel;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWatchEndTime;

  /**
   * Update statement that adds to watchAllTime rather than replacing it; see its query below.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelWatchedData;

  /**
   * Only prepares SQL text and binding logic; no statement runs against the database until one of
   * the DAO methods is called.
   */
  public TvDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaseChannelDb = new EntityInsertionAdapter<BaseChannelDb>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a channel row that conflicts with a stored key is skipped. The stored
        // row, including its watchEnd and watchAllTime, stays as it was, so changed channel data
        // must go through updateTvChannel instead. The eleven placeholders match bind positions 1
        // to 11 below.
        return "INSERT OR IGNORE INTO `channels` (`id`,`orderType`,`epgId`,`channelNumber`,`liveRewind`,`name`,`locked`,`resolution`,`logoUrl`,`watchEnd`,`watchAllTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BaseChannelDb value) {
        // Bind positions follow the column list in createQuery exactly; reordering one without the
        // other would write values into the wrong columns. The id and both watch counters are
        // primitives, so they are never bound as NULL.
        stmt.bindLong(1, value.getId());
        if (value.getOrderType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrderType());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEpgId());
        }
        if (value.getChannelNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getChannelNumber());
        }
        // The nullable Boolean becomes 1, 0 or NULL so all three states survive the round trip.
        // For example, liveRewind true is stored as 1, false as 0 and null as NULL; the read
        // methods turn 1 back into true.
        final Integer _tmp;
        if (value.getLiveRewind() == null) {
          _tmp = null;
        } else {
          _tmp = value.getLiveRewind() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        final Integer _tmp_1;
        if (value.getLocked() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getLocked() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        if (value.getResolution() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResolution());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLogoUrl());
        }
        // These two counters come straight from the entity, and they are the values
        // getRecentlyWatched and getMostWatched later filter and sort on.
        stmt.bindLong(10, value.getWatchEnd());
        stmt.bindLong(11, value.getWatchAllTime());
      }
    };
    this.__insertionAdapterOfTvCategoryDb = new EntityInsertionAdapter<TvCategoryDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE, unlike the channel insert, removes a conflicting category row and writes the
        // new one. Re-inserting category 4 with a new name or sortOrder therefore leaves one row
        // for id 4 holding the new values.
        return "INSERT OR REPLACE INTO `categories` (`id`,`sortOrder`,`name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TvCategoryDb value) {
        // The id is a primitive and always bound; sortOrder and name may be NULL, and a NULL
        // sortOrder puts the category first in getCategories.
        stmt.bindLong(1, value.getId());
        if (value.getSortOrder() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getSortOrder());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__insertionAdapterOfAssignedChannelsAndCategoriesIds = new EntityInsertionAdapter<AssignedChannelsAndCategoriesIds>(__db) {
      @Override
      public String createQuery() {
        // A junction row only pairs a categoryId with a channelId. OR IGNORE skips any pair that
        // breaks a table constraint, so a conflicting pair in the list is dropped instead of
        // aborting the whole batch.
        return "INSERT OR IGNORE INTO `channels_categories_junction` (`categoryId`,`channelId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssignedChannelsAndCategoriesIds value) {
        stmt.bindLong(1, value.getCategoryId());
        stmt.bindLong(2, value.getChannelId());
      }
    };
    this.__preparedStmtOfClearAssignedChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the whole junction table; the statement itself leaves channels and categories
        // untouched.
        final String query = "DELETE FROM channels_categories_junction ";
        return query;
      }
    };
    this.__preparedStmtOfClearChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every channel row; the statement touches only the channels table.
        final String query = "DELETE FROM channels ";
        return query;
      }
    };
    this.__preparedStmtOfRemoveChannelById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A single placeholder for the channel id, bound in removeChannelById.
        final String query = "DELETE FROM channels WHERE id==? ";
        return query;
      }
    };
    this.__preparedStmtOfClearCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every category row; the statement touches only the categories table.
        final String query = "DELETE FROM categories ";
        return query;
      }
    };
    this.__preparedStmtOfUpdateTvChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites the descriptive columns of one channel by id but leaves watchEnd and
        // watchAllTime alone, so viewing statistics survive the update. Placeholders 1 to 8 carry
        // the new values and placeholder 9 the id.
        final String query = "UPDATE channels SET orderType=? , epgId=? , channelNumber=? , liveRewind=? , name=? , locked=? , resolution=? , logoUrl=? WHERE id=? ";
        return query;
      }
    };
    this.__preparedStmtOfUpdateWatchEndTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Overwrites only the last-watched time of one channel; placeholder 1 is the time and
        // placeholder 2 the id.
        final String query = "UPDATE channels Set watchEnd = ? WHERE id = ?";
        return query;
      }
    };
    this.__preparedStmtOfUpdateChannelWatchedData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds to the stored total instead of replacing it. If watchAllTime is stored as 120 and
        // the call passes 30 and 5000, the row ends with watchAllTime 150 and watchEnd 5000.
        final String query = "UPDATE channels Set watchAllTime = watchAllTime + ? ,watchEnd =  ? WHERE id = ?";
        return query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction: either every non-conflicting row is written, or, if
   * a bind or insert throws, none are.
   */
  @Override
  public void insertChannels(final List<BaseChannelDb> channelsDb) {
    // Room check that throws if this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBaseChannelDb.insert(channelsDb);
      // Marking the transaction successful before endTransaction is what commits it. If insert
      // throws, this line is skipped, and endTransaction in finally rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same single-transaction batch as insertChannels, but conflicting categories are replaced
   * rather than skipped.
   */
  @Override
  public void insertCategory(final List<TvCategoryDb> categoryDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTvCategoryDb.insert(categoryDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch insert of assignment pairs in one transaction; conflicting pairs are skipped by the
   * adapter's OR IGNORE.
   */
  @Override
  public void insertAssignedChannel(final List<AssignedChannelsAndCategoriesIds> assignedChannel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssignedChannelsAndCategoriesIds.insert(assignedChannel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the interface's default logic in one transaction. The DAO calls it makes start nested
   * transactions on the same database, so nothing commits unless every nested step and this outer
   * one are marked successful.
   */
  @Override
  public void deleteTVChannelsByParts(final List<Integer> onlyInCategoryOne) {
    __db.beginTransaction();
    try {
      // Passes this instance so the default implementation's calls reach the methods of this class
      // and share the open transaction.
      TvDao.DefaultImpls.deleteTVChannelsByParts(TvDao_Impl.this, onlyInCategoryOne);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same outer-transaction wrapper as deleteTVChannelsByParts, around the default
   * removeChannelsByIds logic.
   */
  @Override
  public void removeChannelsByIds(final List<Integer> channelsIds) {
    __db.beginTransaction();
    try {
      TvDao.DefaultImpls.removeChannelsByIds(TvDao_Impl.this, channelsIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies a full content change in one transaction through the default implementation: category
   * deletions and inserts, channel deletions, inserts and updates, and new assignments. A failure
   * at any step rolls back every step, leaving the previous content intact. The order of the steps
   * is decided by the default implementation.
   */
  @Override
  public void refreshTvContent(final List<Integer> deleteCategoryIds,
      final List<TvCategoryDb> newCategories, final List<Integer> deleteChannelsIds,
      final List<BaseChannelDb> newChannels, final List<BaseChannel> updateChannels,
      final List<AssignedChannelsAndCategoriesIds> assignedChannels) {
    __db.beginTransaction();
    try {
      TvDao.DefaultImpls.refreshTvContent(TvDao_Impl.this, deleteCategoryIds, newCategories, deleteChannelsIds, newChannels, updateChannels, assignedChannels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same outer-transaction wrapper, so whatever the default clearTvDb removes is removed together
   * or not at all.
   */
  @Override
  public void clearTvDb() {
    __db.beginTransaction();
    try {
      TvDao.DefaultImpls.clearTvDb(TvDao_Impl.this);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction and released in finally after endTransaction,
   * so it returns to its shared slot whether or not the delete succeeds.
   */
  @Override
  public void clearAssignedChannel() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAssignedChannel.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of affected rows, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAssignedChannel.release(_stmt);
    }
  }

  /**
   * Same acquire, run, release pattern as clearAssignedChannel, applied to the channels table.
   */
  @Override
  public void clearChannels() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearChannels.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearChannels.release(_stmt);
    }
  }

  /**
   * Binding happens before beginTransaction because it only sets a parameter on the statement. An
   * id that matches no row deletes nothing and raises no error.
   */
  @Override
  public void removeChannelById(final int channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveChannelById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, channelId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release must come after endTransaction in the same finally, so a thrown delete still
      // frees the statement.
      __preparedStmtOfRemoveChannelById.release(_stmt);
    }
  }

  /**
   * Same acquire, run, release pattern, emptying the categories table.
   */
  @Override
  public void clearCategory() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCategory.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCategory.release(_stmt);
    }
  }

  /**
   * Every argument except sourceChannelId may be null, and a null writes NULL into its column.
   * Callers must therefore pass the current value for any field they do not mean to clear.
   */
  @Override
  public void updateTvChannel(final String channelOrderType, final String epgid,
      final Integer channelNumber, final Boolean liveRewind, final String name,
      final Boolean locked, final String resolution, final String logoUrl,
      final int sourceChannelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTvChannel.acquire();
    // Indices run 1 to 9 in the same order as the SET list, followed by the WHERE id placeholder.
    int _argIndex = 1;
    if (channelOrderType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelOrderType);
    }
    _argIndex = 2;
    if (epgid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, epgid);
    }
    _argIndex = 3;
    if (channelNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, channelNumber);
    }
    _argIndex = 4;
    // Same 1, 0 or NULL encoding as the insert adapter, so reads decode updated and inserted rows
    // alike.
    final Integer _tmp;
    if (liveRewind == null) {
      _tmp = null;
    } else {
      _tmp = liveRewind ? 1 : 0;
    }
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 5;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 6;
    final Integer _tmp_1;
    if (locked == null) {
      _tmp_1 = null;
    } else {
      _tmp_1 = locked ? 1 : 0;
    }
    if (_tmp_1 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 7;
    if (resolution == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, resolution);
    }
    _argIndex = 8;
    if (logoUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, logoUrl);
    }
    _argIndex = 9;
    // sourceChannelId selects the row; if no channel has that id, the update changes nothing and
    // raises no error.
    _stmt.bindLong(_argIndex, sourceChannelId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTvChannel.release(_stmt);
    }
  }

  /**
   * A null watchTime stores NULL. NULL fails the watchEnd>0 test in getRecentlyWatched, which
   * drops the channel from that list.
   */
  @Override
  public void updateWatchEndTime(final Long watchTime, final int channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchEndTime.acquire();
    int _argIndex = 1;
    if (watchTime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, watchTime);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, channelId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWatchEndTime.release(_stmt);
    }
  }

  /**
   * All three arguments are primitives, so nothing is bound as NULL. watchAllTime is the amount to
   * add, not the new total.
   */
  @Override
  public void updateChannelWatchedData(final long watchAllTime, final long watchEnd,
      final int channelId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelWatchedData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, watchAllTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, watchEnd);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, channelId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChannelWatchedData.release(_stmt);
    }
  }

  /**
   * The same filter string is bound, unchanged, to both LIKE placeholders, so any % or _ wildcards
   * must already be in it. A filter of '5' matches only a name or channelNumber equal to 5, while
   * '%5%' matches any containing 5. A null filter binds NULL, which LIKE never matches, so the
   * result is then empty.
   */
  @Override
  public List<BaseChannelDb> getChannelsForCategoryWithSearch(final int categoryId,
      final String filter) {
    // The join keeps one row per matching assignment, and there is no ORDER BY, so rows come back
    // in whatever order SQLite produces.
    final String _sql = "SELECT * FROM channels INNER JOIN channels_categories_junction  ON channelId == id  WHERE categoryId ==? AND (channels.name LIKE ? OR channels.channelNumber LIKE ?)";
    // Pooled query with three argument slots, one for the category id and two for the repeated
    // filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    _argIndex = 3;
    if (filter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filter);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as-is rather than a copy, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name before the loop, so a missing column throws at
      // once instead of yielding wrong data. With SELECT * over the join, the junction's columns
      // are also present but unused.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfLiveRewind = CursorUtil.getColumnIndexOrThrow(_cursor, "liveRewind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfWatchEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "watchEnd");
      final int _cursorIndexOfWatchAllTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchAllTime");
      // Pre-sizing to the row count avoids regrowth; an empty cursor returns an empty list, never
      // null.
      final List<BaseChannelDb> _result = new ArrayList<BaseChannelDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BaseChannelDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final Integer _tmpChannelNumber;
        // getInt cannot report a NULL, so isNull is checked first to keep a missing channel number
        // as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final Boolean _tmpLiveRewind;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLiveRewind)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLiveRewind);
        }
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false and NULL gives
        // null.
        _tmpLiveRewind = _tmp == null ? null : _tmp != 0;
        final String _tmpName;
        // String columns are read with getString alone; a NULL column comes back as null through
        // the Android cursor.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Boolean _tmpLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _tmpLocked = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final long _tmpWatchEnd;
        // Both watch counters are read without an isNull check because the entity holds them as
        // primitives.
        _tmpWatchEnd = _cursor.getLong(_cursorIndexOfWatchEnd);
        final long _tmpWatchAllTime;
        _tmpWatchAllTime = _cursor.getLong(_cursorIndexOfWatchAllTime);
        // Constructor arguments follow the same column order as the insert adapter.
        _item = new BaseChannelDb(_tmpId,_tmpOrderType,_tmpEpgId,_tmpChannelNumber,_tmpLiveRewind,_tmpName,_tmpLocked,_tmpResolution,_tmpLogoUrl,_tmpWatchEnd,_tmpWatchAllTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally even if mapping throws, so
      // the query's slot returns to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same join and row mapping as the search variant, without the name or number filter; the order
   * of rows is not defined.
   */
  @Override
  public List<BaseChannelDb> getChannelsForCategory(final int categoryId) {
    final String _sql = "SELECT * FROM channels INNER JOIN channels_categories_junction  ON channelId == id  WHERE categoryId ==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfLiveRewind = CursorUtil.getColumnIndexOrThrow(_cursor, "liveRewind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfWatchEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "watchEnd");
      final int _cursorIndexOfWatchAllTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchAllTime");
      final List<BaseChannelDb> _result = new ArrayList<BaseChannelDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BaseChannelDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final Boolean _tmpLiveRewind;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLiveRewind)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLiveRewind);
        }
        _tmpLiveRewind = _tmp == null ? null : _tmp != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Boolean _tmpLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _tmpLocked = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final long _tmpWatchEnd;
        _tmpWatchEnd = _cursor.getLong(_cursorIndexOfWatchEnd);
        final long _tmpWatchAllTime;
        _tmpWatchAllTime = _cursor.getLong(_cursorIndexOfWatchAllTime);
        _item = new BaseChannelDb(_tmpId,_tmpOrderType,_tmpEpgId,_tmpChannelNumber,_tmpLiveRewind,_tmpName,_tmpLocked,_tmpResolution,_tmpLogoUrl,_tmpWatchEnd,_tmpWatchAllTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TvCategoryDb> getCategories() {
    // Sorts by sortOrder ascending; SQLite places rows with a NULL sortOrder before all numbered
    // ones.
    final String _sql = "SELECT * FROM categories ORDER BY sortOrder";
    // Zero argument slots, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<TvCategoryDb> _result = new ArrayList<TvCategoryDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TvCategoryDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpSortOrder;
        // sortOrder is nullable in the entity, so NULL is kept as null rather than read as 0.
        if (_cursor.isNull(_cursorIndexOfSortOrder)) {
          _tmpSortOrder = null;
        } else {
          _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        }
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item = new TvCategoryDb(_tmpId,_tmpSortOrder,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BaseChannelDb> getRecentlyWatched() {
    // locked=0 keeps only rows stored as unlocked, so a NULL locked value is excluded too.
    // watchEnd>0 drops channels never watched or with a NULL watchEnd. Results run newest first
    // and are capped at 36 rows.
    final String _sql = "SELECT * FROM channels  WHERE locked=0 AND watchEnd>0 ORDER BY watchEnd DESC  LIMIT 36";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfLiveRewind = CursorUtil.getColumnIndexOrThrow(_cursor, "liveRewind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfWatchEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "watchEnd");
      final int _cursorIndexOfWatchAllTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchAllTime");
      final List<BaseChannelDb> _result = new ArrayList<BaseChannelDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BaseChannelDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final Boolean _tmpLiveRewind;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLiveRewind)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLiveRewind);
        }
        _tmpLiveRewind = _tmp == null ? null : _tmp != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Boolean _tmpLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _tmpLocked = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final long _tmpWatchEnd;
        _tmpWatchEnd = _cursor.getLong(_cursorIndexOfWatchEnd);
        final long _tmpWatchAllTime;
        _tmpWatchAllTime = _cursor.getLong(_cursorIndexOfWatchAllTime);
        _item = new BaseChannelDb(_tmpId,_tmpOrderType,_tmpEpgId,_tmpChannelNumber,_tmpLiveRewind,_tmpName,_tmpLocked,_tmpResolution,_tmpLogoUrl,_tmpWatchEnd,_tmpWatchAllTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BaseChannelDb> getMostWatched() {
    // Only the locked=0 filter applies, so channels with watchAllTime 0 can still fill the ten
    // slots when fewer than ten have been watched. Ties have no defined order.
    final String _sql = "SELECT * FROM channels WHERE locked=0 ORDER BY watchAllTime DESC  LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfLiveRewind = CursorUtil.getColumnIndexOrThrow(_cursor, "liveRewind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfWatchEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "watchEnd");
      final int _cursorIndexOfWatchAllTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchAllTime");
      final List<BaseChannelDb> _result = new ArrayList<BaseChannelDb>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BaseChannelDb _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final Boolean _tmpLiveRewind;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLiveRewind)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLiveRewind);
        }
        _tmpLiveRewind = _tmp == null ? null : _tmp != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Boolean _tmpLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _tmpLocked = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final long _tmpWatchEnd;
        _tmpWatchEnd = _cursor.getLong(_cursorIndexOfWatchEnd);
        final long _tmpWatchAllTime;
        _tmpWatchAllTime = _cursor.getLong(_cursorIndexOfWatchAllTime);
        _item = new BaseChannelDb(_tmpId,_tmpOrderType,_tmpEpgId,_tmpChannelNumber,_tmpLiveRewind,_tmpName,_tmpLocked,_tmpResolution,_tmpLogoUrl,_tmpWatchEnd,_tmpWatchAllTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BaseChannelDb getChannelById(final int id) {
    // Looks up a channel by id; an id with no row makes the method return null.
    final String _sql = "SELECT * FROM channels  WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfLiveRewind = CursorUtil.getColumnIndexOrThrow(_cursor, "liveRewind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfWatchEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "watchEnd");
      final int _cursorIndexOfWatchAllTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchAllTime");
      final BaseChannelDb _result;
      // moveToFirst is false on an empty cursor, which is the only way _result becomes null; any
      // rows after the first are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final Boolean _tmpLiveRewind;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLiveRewind)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLiveRewind);
        }
        _tmpLiveRewind = _tmp == null ? null : _tmp != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Boolean _tmpLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _tmpLocked = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final long _tmpWatchEnd;
        _tmpWatchEnd = _cursor.getLong(_cursorIndexOfWatchEnd);
        final long _tmpWatchAllTime;
        _tmpWatchAllTime = _cursor.getLong(_cursorIndexOfWatchAllTime);
        _result = new BaseChannelDb(_tmpId,_tmpOrderType,_tmpEpgId,_tmpChannelNumber,_tmpLiveRewind,_tmpName,_tmpLocked,_tmpResolution,_tmpLogoUrl,_tmpWatchEnd,_tmpWatchAllTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BaseChannelDb getChannelByNumber(final int channelNumber) {
    // This query does not require channelNumber to be unique. If several rows share the number,
    // moveToFirst takes whichever row SQLite returns first.
    final String _sql = "SELECT * FROM channels  WHERE channelNumber=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgId");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfLiveRewind = CursorUtil.getColumnIndexOrThrow(_cursor, "liveRewind");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "locked");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfWatchEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "watchEnd");
      final int _cursorIndexOfWatchAllTime = CursorUtil.getColumnIndexOrThrow(_cursor, "watchAllTime");
      final BaseChannelDb _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpOrderType;
        _tmpOrderType = _cursor.getString(_cursorIndexOfOrderType);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final Boolean _tmpLiveRewind;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfLiveRewind)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfLiveRewind);
        }
        _tmpLiveRewind = _tmp == null ? null : _tmp != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final Boolean _tmpLocked;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocked)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfLocked);
        }
        _tmpLocked = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpResolution;
        _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        final long _tmpWatchEnd;
        _tmpWatchEnd = _cursor.getLong(_cursorIndexOfWatchEnd);
        final long _tmpWatchAllTime;
        _tmpWatchAllTime = _cursor.getLong(_cursorIndexOfWatchAllTime);
        _result = new BaseChannelDb(_tmpId,_tmpOrderType,_tmpEpgId,_tmpChannelNumber,_tmpLiveRewind,_tmpName,_tmpLocked,_tmpResolution,_tmpLogoUrl,_tmpWatchEnd,_tmpWatchAllTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The IN list is built on each call with one placeholder per id, so the statement is compiled
   * fresh each time rather than taken from a shared slot. For ids [3, 7, 9] the SQL becomes DELETE
   * FROM categories WHERE id IN (?,?,?), with 3, 7 and 9 bound at positions 1 to 3.
   */
  @Override
  public void deleteOldCategories(final List<Integer> onlyInOldCategory) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM categories WHERE id IN (");
    final int _inputSize = onlyInOldCategory.size();
    // Writes one comma-separated question mark per element; this count must equal the number of
    // binds the loop below makes.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : onlyInOldCategory) {
      // A null element binds NULL, which equals no id, so that element deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only the execution runs inside the transaction; the compile and the binds happen before it
    // opens.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same placeholder expansion as deleteOldCategories, over the channels table. For ids [12, 40]
   * it runs DELETE FROM channels WHERE id IN (?,?), and it does not touch junction rows.
   */
  @Override
  public void deleteTvChannelsFromDbById(final List<Integer> onlyInOldBaseChannels) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM channels WHERE id IN (");
    final int _inputSize = onlyInOldBaseChannels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds advance one position per element, in list order, matching the placeholders appended
    // above.
    for (Integer _item : onlyInOldBaseChannels) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
