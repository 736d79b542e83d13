/*
 * Keeps DRM persistent license records in the drm_persistent_licenses table; each record holds a
 * drmPsshKid string, a keyId blob and an expirationTime. Inserts replace any conflicting row. Rows
 * are deleted by an expiry cutoff, by drmPsshKid, or all at once. Reads return either the first
 * record matching a drmPsshKid or the whole table. The three delete statements are compiled once
 * and reused, and each write runs in its own transaction. The two reads are single queries with no
 * explicit transaction. Every method first checks that the caller is not inside a suspending
 * transaction.
 */
package com.tordanor.android.data_db.db.drmlicense;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DrmPersistentLicenseDao_Impl implements DrmPersistentLicenseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DrmPersistentLicenseDb> __insertionAdapterOfDrmPersistentLicenseDb;

  private final SharedSQLiteStatement __preparedStmtOfClearOldDrmLicensesKeyId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDrmLicensesKeyId;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public DrmPersistentLicenseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDrmPersistentLicenseDb = new EntityInsertionAdapter<DrmPersistentLicenseDb>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a new license overwrite a row that clashes on a unique key instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `drm_persistent_licenses` (`drmPsshKid`,`keyId`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrmPersistentLicenseDb value) {
        if (value.getDrmPsshKid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDrmPsshKid());
        }
        if (value.getKeyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getKeyId());
        }
        stmt.bindLong(3, value.getExpirationTime());
      }
    };
    this.__preparedStmtOfClearOldDrmLicensesKeyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict, so a license whose expirationTime equals the cutoff survives.
        // For example, with rows expiring at 100 and 200, a timestamp of 200 deletes only the
        // first row. The timestamp must use the same unit as the stored expirationTime.
        final String _query = "DELETE FROM drm_persistent_licenses WHERE expirationTime<?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDrmLicensesKeyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality with NULL is never true in SQL, so deleteDrmLicensesKeyId(null) matches and
        // deletes nothing.
        final String _query = "DELETE FROM drm_persistent_licenses WHERE drmPsshKid=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM drm_persistent_licenses";
        return _query;
      }
    };
  }

  @Override
  public void insertLicense(final DrmPersistentLicenseDb drmPersistentLicenseDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDrmPersistentLicenseDb.insert(drmPersistentLicenseDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearOldDrmLicensesKeyId(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and released in finally
    // after endTransaction, so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOldDrmLicensesKeyId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOldDrmLicensesKeyId.release(_stmt);
    }
  }

  @Override
  public void deleteDrmLicensesKeyId(final String drmPsshKid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDrmLicensesKeyId.acquire();
    int _argIndex = 1;
    // A null key is bound as NULL, and because drmPsshKid=NULL is never true, no row is removed.
    if (drmPsshKid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, drmPsshKid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDrmLicensesKeyId.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Removes every license row, whatever its expiry.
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
  public DrmPersistentLicenseDb getLicense(final String psshId) {
    final String _sql = "SELECT * FROM drm_persistent_licenses WHERE drmPsshKid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null psshId binds NULL, which matches no row, so the method returns null.
    if (psshId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, psshId);
    }
    __db.assertNotSuspendingTransaction();
    // The read runs without a surrounding transaction, as a single SELECT.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDrmPsshKid = CursorUtil.getColumnIndexOrThrow(_cursor, "drmPsshKid");
      final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyId");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final DrmPersistentLicenseDb _result;
      // Only the first row is read, and any further matches are ignored. With no match the result
      // is null, which callers must handle.
      if(_cursor.moveToFirst()) {
        final String _tmpDrmPsshKid;
        _tmpDrmPsshKid = _cursor.getString(_cursorIndexOfDrmPsshKid);
        final byte[] _tmpKeyId;
        _tmpKeyId = _cursor.getBlob(_cursorIndexOfKeyId);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        _result = new DrmPersistentLicenseDb(_tmpDrmPsshKid,_tmpKeyId,_tmpExpirationTime);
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
  public List<DrmPersistentLicenseDb> getLicensesList() {
    final String _sql = "SELECT * FROM drm_persistent_licenses";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDrmPsshKid = CursorUtil.getColumnIndexOrThrow(_cursor, "drmPsshKid");
      final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyId");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // The list is presized to the row count, and an empty table yields an empty list rather than
      // null.
      final List<DrmPersistentLicenseDb> _result = new ArrayList<DrmPersistentLicenseDb>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DrmPersistentLicenseDb _item;
        final String _tmpDrmPsshKid;
        _tmpDrmPsshKid = _cursor.getString(_cursorIndexOfDrmPsshKid);
        final byte[] _tmpKeyId;
        _tmpKeyId = _cursor.getBlob(_cursorIndexOfKeyId);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        _item = new DrmPersistentLicenseDb(_tmpDrmPsshKid,_tmpKeyId,_tmpExpirationTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
