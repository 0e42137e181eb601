/*
 * Defines the Room database that holds the CategoriesDbModel and LockedDialogsDbModel tables. It
 * supplies the open helper that creates, drops and validates their schema at version 1, an
 * invalidation tracker watching both tables, a method that empties them, and lazily created DAOs
 * bound to this database. Room calls createOpenHelper when it builds the database. The callbacks
 * inside then run on first creation, on each open and after migrations.
 */
package org.telegram.localStorage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class StorageDatabase_Impl extends StorageDatabase {
  /**
   * Volatile so that the unlocked first check in the getters sees a fully constructed instance
   * published by another thread.
   */
  private volatile CategoriesDao _categoriesDao;

  private volatile LockedDialogsDao _lockedDialogsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The identity string that createAllTables writes into room_master_table
    // must equal the first hash passed at the end, or RoomOpenHelper rejects an existing database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CategoriesDbModel ids come from AUTOINCREMENT, while LockedDialogsDbModel ids are
        // supplied by the caller as a plain primary key; IF NOT EXISTS keeps the call harmless
        // when a table is already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CategoriesDbModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pinNum` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `children` TEXT NOT NULL, `pinned` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LockedDialogsDbModel` (`id` INTEGER NOT NULL, `passcode` TEXT NOT NULL, `userId` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `passcodeType` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2283c6b4361c2f29373cba94205daf70\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays, and its row is
        // rewritten by the INSERT OR REPLACE in createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `CategoriesDbModel`");
        _db.execSQL("DROP TABLE IF EXISTS `LockedDialogsDbModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and invalidation tracker are set before user callbacks run, so a
        // callback that queries on open already has a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected column is given as name, type, notNull and primary key position, with id
        // the only key column (position 1), every column NOT NULL, and no foreign keys or indices.
        // TableInfo.read fetches the real shape, and any difference aborts with an
        // IllegalStateException that prints both.
        final HashMap<String, TableInfo.Column> _columnsCategoriesDbModel = new HashMap<String, TableInfo.Column>(7);
        _columnsCategoriesDbModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategoriesDbModel.put("pinNum", new TableInfo.Column("pinNum", "INTEGER", true, 0));
        _columnsCategoriesDbModel.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsCategoriesDbModel.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCategoriesDbModel.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0));
        _columnsCategoriesDbModel.put("children", new TableInfo.Column("children", "TEXT", true, 0));
        _columnsCategoriesDbModel.put("pinned", new TableInfo.Column("pinned", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoriesDbModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoriesDbModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoriesDbModel = new TableInfo("CategoriesDbModel", _columnsCategoriesDbModel, _foreignKeysCategoriesDbModel, _indicesCategoriesDbModel);
        final TableInfo _existingCategoriesDbModel = TableInfo.read(_db, "CategoriesDbModel");
        if (! _infoCategoriesDbModel.equals(_existingCategoriesDbModel)) {
          throw new IllegalStateException("Migration didn't properly handle CategoriesDbModel(org.telegram.localStorage.CategoriesDbModel).\n"
                  + " Expected:\n" + _infoCategoriesDbModel + "\n"
                  + " Found:\n" + _existingCategoriesDbModel);
        }
        // passcode is expected NOT NULL here, matching the CREATE statement, so a migration that
        // leaves it nullable fails this check.
        final HashMap<String, TableInfo.Column> _columnsLockedDialogsDbModel = new HashMap<String, TableInfo.Column>(5);
        _columnsLockedDialogsDbModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLockedDialogsDbModel.put("passcode", new TableInfo.Column("passcode", "TEXT", true, 0));
        _columnsLockedDialogsDbModel.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsLockedDialogsDbModel.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0));
        _columnsLockedDialogsDbModel.put("passcodeType", new TableInfo.Column("passcodeType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockedDialogsDbModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockedDialogsDbModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockedDialogsDbModel = new TableInfo("LockedDialogsDbModel", _columnsLockedDialogsDbModel, _foreignKeysLockedDialogsDbModel, _indicesLockedDialogsDbModel);
        final TableInfo _existingLockedDialogsDbModel = TableInfo.read(_db, "LockedDialogsDbModel");
        if (! _infoLockedDialogsDbModel.equals(_existingLockedDialogsDbModel)) {
          throw new IllegalStateException("Migration didn't properly handle LockedDialogsDbModel(org.telegram.localStorage.LockedDialogsDbModel).\n"
                  + " Expected:\n" + _infoLockedDialogsDbModel + "\n"
                  + " Found:\n" + _existingLockedDialogsDbModel);
        }
      }
    }, "2283c6b4361c2f29373cba94205daf70", "00e73897ae5c681ae368eb20655d545d");
    // The helper gets the database file name and the callback, and the configuration's factory
    // decides which helper implementation is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both table names are registered so that writes to either table notify observers watching it.
    return new InvalidationTracker(this, "CategoriesDbModel","LockedDialogsDbModel");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since it rewrites both tables and may vacuum the whole
    // file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the tables are cleared together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CategoriesDbModel`");
      _db.execSQL("DELETE FROM `LockedDialogsDbModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction a full WAL checkpoint is forced and its cursor closed at once.
      // VACUUM is skipped while an outer transaction is still open, because SQLite cannot vacuum
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoriesDao categoriesDao() {
    // Double-checked locking: once the field is set, the fast path skips the lock, and the second
    // check inside the lock stops two threads from each building a DAO, so each database hands out
    // one instance.
    if (_categoriesDao != null) {
      return _categoriesDao;
    } else {
      synchronized(this) {
        if(_categoriesDao == null) {
          _categoriesDao = new CategoriesDao_Impl(this);
        }
        return _categoriesDao;
      }
    }
  }

  @Override
  public LockedDialogsDao lockedDialogsDao() {
    // Same lazy single instance for the locked-dialogs DAO; LockedDialogsDao_Impl compiles its
    // shared statements in its constructor, so reusing it keeps those statements.
    if (_lockedDialogsDao != null) {
      return _lockedDialogsDao;
    } else {
      synchronized(this) {
        if(_lockedDialogsDao == null) {
          _lockedDialogsDao = new LockedDialogsDao_Impl(this);
        }
        return _lockedDialogsDao;
      }
    }
  }
}
