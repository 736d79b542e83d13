/*
 * Keeps recently watched catch-up programmes in the catchups_programmes table through a
 * RoomDatabase. Each programme is written with insert-or-replace, and the list is read back newest
 * first, capped at 36 rows. Rows can be removed by a list of ids or all at once. Every method
 * first checks that it is not inside a suspending transaction, then runs in its own transaction,
 * which is ended in a finally block. The insertion adapter and the clear-all statement are built
 * once and reused, while the delete-by-id statement is compiled on each call because its
 * placeholder count follows the list size.
 */
package com.tordanor.android.data_db.db.catchup;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CatchupDao_Impl implements CatchupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CatchupProgrammeDb> __insertionAdapterOfCatchupProgrammeDb;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public CatchupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCatchupProgrammeDb = new EntityInsertionAdapter<CatchupProgrammeDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing row on a unique key replace that
        // row instead of failing the insert.
        return "INSERT OR REPLACE INTO `catchups_programmes` (`endSec`,`startSec`,`name`,`catchupChannelId`,`catchupChannelLogo`,`catchupChannelName`,`catchupId`,`id`,`lastWatchedTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CatchupProgrammeDb value) {
        stmt.bindLong(1, value.getEndSec());
        stmt.bindLong(2, value.getStartSec());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getCatchupChannelId());
        if (value.getCatchupChannelLogo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCatchupChannelLogo());
        }
        if (value.getCatchupChannelName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCatchupChannelName());
        }
        stmt.bindLong(7, value.getCatchupId());
        stmt.bindLong(8, value.getId());
        stmt.bindLong(9, value.getLastWatchedTime());
      }
    };
    // The statement is compiled once and reused across calls, and clearAll's acquire/release
    // pairing keeps two callers from using it at the same time.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM catchups_programmes ";
        return _query;
      }
    };
  }

  @Override
  public void insertRecentlyWatchedCatchup(final CatchupProgrammeDb catchupProgrammeDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCatchupProgrammeDb.insert(catchupProgrammeDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public List<CatchupProgrammeDb> getRecentlyWatched() {
    // LIMIT 36 caps the list at the 36 most recent rows. Rows with equal lastWatchedTime have no
    // defined order among themselves.
    final String _sql = "SELECT * FROM catchups_programmes ORDER BY lastWatchedTime  DESC LIMIT 36";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only after every row has been copied out of the cursor.
    // On any exception, endTransaction ends the transaction without marking it successful.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
        // throws if the table lacks a column.
        final int _cursorIndexOfEndSec = CursorUtil.getColumnIndexOrThrow(_cursor, "endSec");
        final int _cursorIndexOfStartSec = CursorUtil.getColumnIndexOrThrow(_cursor, "startSec");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCatchupChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "catchupChannelId");
        final int _cursorIndexOfCatchupChannelLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "catchupChannelLogo");
        final int _cursorIndexOfCatchupChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "catchupChannelName");
        final int _cursorIndexOfCatchupId = CursorUtil.getColumnIndexOrThrow(_cursor, "catchupId");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfLastWatchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedTime");
        // The list is presized to the row count, and an empty table yields an empty list rather
        // than null.
        final List<CatchupProgrammeDb> _result = new ArrayList<CatchupProgrammeDb>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final CatchupProgrammeDb _item;
          final long _tmpEndSec;
          _tmpEndSec = _cursor.getLong(_cursorIndexOfEndSec);
          final long _tmpStartSec;
          _tmpStartSec = _cursor.getLong(_cursorIndexOfStartSec);
          final String _tmpName;
          // The text columns can hold NULL because of the nullable bindings in the insert, so
          // getString may return null here.
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final int _tmpCatchupChannelId;
          _tmpCatchupChannelId = _cursor.getInt(_cursorIndexOfCatchupChannelId);
          final String _tmpCatchupChannelLogo;
          _tmpCatchupChannelLogo = _cursor.getString(_cursorIndexOfCatchupChannelLogo);
          final String _tmpCatchupChannelName;
          _tmpCatchupChannelName = _cursor.getString(_cursorIndexOfCatchupChannelName);
          final int _tmpCatchupId;
          _tmpCatchupId = _cursor.getInt(_cursorIndexOfCatchupId);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final long _tmpLastWatchedTime;
          _tmpLastWatchedTime = _cursor.getLong(_cursorIndexOfLastWatchedTime);
          _item = new CatchupProgrammeDb(_tmpEndSec,_tmpStartSec,_tmpName,_tmpCatchupChannelId,_tmpCatchupChannelLogo,_tmpCatchupChannelName,_tmpCatchupId,_tmpId,_tmpLastWatchedTime);
          _result.add(_item);
        }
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

  @Override
  public void deleteNotValidProgramme(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    // Builds the IN list with one placeholder per id. For example, ids [4, 9, 12] produce "IN
    // (?,?,?)", bound at indices 1, 2 and 3 in list order.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM catchups_programmes WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id is bound as SQL NULL, and NULL never compares equal in IN, so that entry deletes
      // no row.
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
