/*
 * Stores and reads per-user lock records for dialogs in the LockedDialogsDbModel table through
 * Room. Each row holds a dialog id (the primary key), a passcode, an owning userId, a hidden flag
 * and a passcode type. Writes reuse statements compiled once in the constructor and run each
 * inside its own transaction, which commits only after setTransactionSuccessful. Reads bind a
 * fresh RoomSQLiteQuery, map every cursor row to a LockedDialogsDbModel with the same column
 * lookups, and close the cursor in finally. Every operation filters by userId except clearAll,
 * which empties the table for all users.
 */
package org.telegram.localStorage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class LockedDialogsDao_Impl extends LockedDialogsDao {
  /**
   * Database that every statement and query here runs against; it also owns the transactions
   * opened by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the upsert used by insert; because it is INSERT OR REPLACE, writing a model
   * whose id already exists overwrites that row instead of failing on the primary key.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLockedDialogsDbModel;

  /**
   * Shared statements are compiled once and reused: acquire hands out the cached statement and
   * release returns it, so each must be released after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDialog;

  private final SharedSQLiteStatement __preparedStmtOfSetHidden;

  public LockedDialogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockedDialogsDbModel = new EntityInsertionAdapter<LockedDialogsDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LockedDialogsDbModel`(`id`,`passcode`,`userId`,`hidden`,`passcodeType`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockedDialogsDbModel value) {
        // Binding positions follow the column list in the query: 1 id, 2 passcode, 3 userId, 4
        // hidden, 5 passcodeType.
        stmt.bindLong(1, value.getId());
        if (value.getPasscode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPasscode());
        }
        stmt.bindLong(3, value.getUserId());
        final int _tmp;
        // SQLite has no boolean type, so hidden is stored as 1 or 0; the read methods turn any
        // nonzero value back into true.
        _tmp = value.getHidden() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getPasscodeType());
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LockedDialogsDbModel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDialog = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE against an integer compares the text forms, and digits and a minus sign hold no
        // wildcards, so binding id 7 matches only the row whose id is 7, acting as equality.
        final String _query = "DELETE FROM LockedDialogsDbModel WHERE id LIKE ? AND userId LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetHidden = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE LockedDialogsDbModel SET hidden = ? WHERE id LIKE ? AND userId LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(LockedDialogsDbModel lockedDialogsDbModel) {
    // Returns the SQLite rowid of the written row; id is declared INTEGER PRIMARY KEY, so it
    // aliases the rowid and inserting a model with id 7 returns 7. If an exception skips
    // setTransactionSuccessful, endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLockedDialogsDbModel.insertAndReturnId(lockedDialogsDbModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // The statement is acquired before the transaction and released after it ends, inside finally,
    // so it returns to the pool even when the delete throws.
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
  public int deleteDialog(long id, long userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDialog.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were deleted: 1 when that dialog was locked for that user, 0 when
      // nothing matched; id is the primary key, so at most one row can match.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, userId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteDialog.release(_stmt);
    }
  }

  @Override
  public void setHidden(long id, long userId, boolean hidden) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetHidden.acquire();
    __db.beginTransaction();
    try {
      // Placeholders are numbered in query order, so hidden binds first and the WHERE arguments
      // take 2 and 3. A missing row is not an error: the update changes 0 rows and the count is
      // discarded.
      int _argIndex = 1;
      final int _tmp;
      _tmp = hidden ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, userId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetHidden.release(_stmt);
    }
  }

  @Override
  public Single<List<LockedDialogsDbModel>> getAll(long userId) {
    final String _sql = "SELECT * FROM LockedDialogsDbModel WHERE userId LIKE ?";
    // The query is bound here but runs only when the Single is subscribed, and again on each
    // subscription, since the callable re-executes the same bound statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return Single.fromCallable(new Callable<List<LockedDialogsDbModel>>() {
      @Override
      public List<LockedDialogsDbModel> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPasscode = _cursor.getColumnIndexOrThrow("passcode");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
          final int _cursorIndexOfPasscodeType = _cursor.getColumnIndexOrThrow("passcodeType");
          // Presizing to the row count avoids list growth; when no row matches, the result is an
          // empty list, not null.
          final List<LockedDialogsDbModel> _result = new ArrayList<LockedDialogsDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LockedDialogsDbModel _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpPasscode;
            _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            final boolean _tmpHidden;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp != 0;
            final int _tmpPasscodeType;
            _tmpPasscodeType = _cursor.getInt(_cursorIndexOfPasscodeType);
            _item = new LockedDialogsDbModel(_tmpId,_tmpPasscode,_tmpUserId,_tmpHidden,_tmpPasscodeType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LockedDialogsDbModel getDialog(long id, long userId) {
    final String _sql = "SELECT * FROM LockedDialogsDbModel WHERE id LIKE ? AND userId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPasscode = _cursor.getColumnIndexOrThrow("passcode");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _cursorIndexOfPasscodeType = _cursor.getColumnIndexOrThrow("passcodeType");
      final LockedDialogsDbModel _result;
      // Only the first row is read, which is enough because id is the primary key; a missing
      // dialog yields null, so callers must check.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPasscode;
        _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final boolean _tmpHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp != 0;
        final int _tmpPasscodeType;
        _tmpPasscodeType = _cursor.getInt(_cursorIndexOfPasscodeType);
        _result = new LockedDialogsDbModel(_tmpId,_tmpPasscode,_tmpUserId,_tmpHidden,_tmpPasscodeType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled statement are released in finally, so an exception from
      // getColumnIndexOrThrow or a column read does not leak them.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LockedDialogsDbModel> getDialogs(long userId) {
    // Same query and row mapping as getAll, but it runs on the calling thread and returns the list
    // directly; each call acquires and releases its own statement.
    final String _sql = "SELECT * FROM LockedDialogsDbModel WHERE userId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPasscode = _cursor.getColumnIndexOrThrow("passcode");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
      final int _cursorIndexOfPasscodeType = _cursor.getColumnIndexOrThrow("passcodeType");
      final List<LockedDialogsDbModel> _result = new ArrayList<LockedDialogsDbModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LockedDialogsDbModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPasscode;
        _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final boolean _tmpHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp != 0;
        final int _tmpPasscodeType;
        _tmpPasscodeType = _cursor.getInt(_cursorIndexOfPasscodeType);
        _item = new LockedDialogsDbModel(_tmpId,_tmpPasscode,_tmpUserId,_tmpHidden,_tmpPasscodeType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
