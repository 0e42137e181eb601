/*
 * Stores per-user category rows in a Room-backed SQLite table and reads them back. Every write
 * acquires its shared statement, binds the arguments, and runs it between beginTransaction,
 * setTransactionSuccessful and endTransaction, so a failure before the success mark rolls the
 * change back. Every read maps cursor rows into CategoriesDbModel, turning the children and pinned
 * text columns back into collections through StorageConverter. The Single variants bind their
 * query at call time but run it only when subscribed. The plain variants run on the calling thread
 * and release the query at once.
 */
package org.telegram.localStorage;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class CategoriesDao_Impl extends CategoriesDao {
   /**
    * The database that every transaction, shared statement and query in this class runs against.
    */
   private final RoomDatabase __db;
   /**
    * Built once in the constructor and reused for every insert. Because the SQL uses INSERT OR
    * REPLACE, a model whose id already exists overwrites that row instead of failing.
    */
   private final EntityInsertionAdapter __insertionAdapterOfCategoriesDbModel;
   /**
    * Each shared statement is compiled once and handed out by acquire. Every method that acquires
    * one releases it in its finally block, so the statement can be reused even after an exception.
    */
   private final SharedSQLiteStatement __preparedStmtOfClearAll;
   private final SharedSQLiteStatement __preparedStmtOfDeleteCategory;
   private final SharedSQLiteStatement __preparedStmtOfRenameCategory;
   private final SharedSQLiteStatement __preparedStmtOfSetAvatar;
   private final SharedSQLiteStatement __preparedStmtOfReorderCategory;

   public CategoriesDao_Impl(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfCategoriesDbModel = new EntityInsertionAdapter<CategoriesDbModel>(database) {
         public String createQuery() {
            // an id of 0 becomes NULL so SQLite assigns a new row id
            return "INSERT OR REPLACE INTO `CategoriesDbModel`(`id`,`pinNum`,`userId`,`name`,`avatar`,`children`,`pinned`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
         }

         // Parameter positions follow the column list in createQuery (1 id through 7 pinned). Null
         // name or avatar is stored as NULL. The children and pinned collections are stored as
         // StorageConverter's text form, or NULL when the converter returns null.
         public void bind(SupportSQLiteStatement statement, CategoriesDbModel model) {
            statement.bindLong(1, model.getId());
            statement.bindLong(2, model.getPinNum());
            statement.bindLong(3, model.getUserId());
            if(model.getName() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, model.getName());
            }

            if(model.getAvatar() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, model.getAvatar());
            }

            String converted = StorageConverter.toString(model.getChildren());
            if(converted == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, converted);
            }

            converted = StorageConverter.toString(model.getPinned());
            if(converted == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, converted);
            }

         }
      };
      this.__preparedStmtOfClearAll = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM CategoriesDbModel";
         }
      };
      this.__preparedStmtOfDeleteCategory = new SharedSQLiteStatement(database) {
         public String createQuery() {
            // The numbers are bound without wildcards, so LIKE compares their text forms and
            // effectively matches the row with equal id and userId. The rename, avatar and reorder
            // updates use the same filter.
            return "DELETE FROM CategoriesDbModel WHERE id LIKE ? AND userId LIKE ?";
         }
      };
      this.__preparedStmtOfRenameCategory = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "UPDATE CategoriesDbModel SET name = ? WHERE id LIKE ? AND userId LIKE ?";
         }
      };
      this.__preparedStmtOfSetAvatar = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "UPDATE CategoriesDbModel SET avatar = ? WHERE id LIKE ? AND userId LIKE ?";
         }
      };
      this.__preparedStmtOfReorderCategory = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "UPDATE CategoriesDbModel SET pinNum = ? WHERE id LIKE ? AND userId LIKE ?";
         }
      };
   }

   /**
    * Returns the row id SQLite reports for the written row. When the model's id is 0, the nullif
    * in the insert SQL makes SQLite pick a new id, and that new id is what comes back.
    */
   public long insert(CategoriesDbModel model) {
      this.__db.beginTransaction();

      long insertedId;
      try {
         insertedId = this.__insertionAdapterOfCategoriesDbModel.insertAndReturnId(model);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

      return insertedId;
   }

   /**
    * All models are written in one transaction, so either every row is stored or none are. The
    * returned ids follow the order of the input list.
    */
   public List<Long> insert(List<CategoriesDbModel> models) {
      this.__db.beginTransaction();

      List<Long> insertedIds;
      try {
         insertedIds = this.__insertionAdapterOfCategoriesDbModel.insertAndReturnIdsList(models);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

      return insertedIds;
   }

   /**
    * Wraps the superclass logic in a transaction so that whatever statements it runs are committed
    * together or not at all.
    */
   public void removeDialogsFromCategory(long categoryId, long userId, Long[] dialogIds) {
      this.__db.beginTransaction();

      try {
         super.removeDialogsFromCategory(categoryId, userId, dialogIds);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * Same transaction wrapping as removeDialogsFromCategory, applied to the superclass
    * deleteDialog logic.
    */
   public void deleteDialog(long userId, long dialogId) {
      this.__db.beginTransaction();

      try {
         super.deleteDialog(userId, dialogId);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   /**
    * Deletes the rows of every user, because the statement has no WHERE clause.
    */
   public void clearAll() {
      SupportSQLiteStatement statement = this.__preparedStmtOfClearAll.acquire();
      this.__db.beginTransaction();

      try {
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // The release comes after endTransaction, inside finally, so the statement returns to its
         // pool whether or not the delete succeeded.
         this.__preparedStmtOfClearAll.release(statement);
      }

   }

   /**
    * Returns the number of rows removed. A category id that does not belong to the given user
    * matches nothing and gives 0.
    */
   public int deleteCategory(long categoryId, long userId) {
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteCategory.acquire();
      this.__db.beginTransaction();

      int deletedRows;
      try {
         statement.bindLong(1, categoryId);
         statement.bindLong(2, userId);
         deletedRows = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteCategory.release(statement);
      }

      return deletedRows;
   }

   /**
    * A null name is written as SQL NULL. If no row matches the id and user, the update changes
    * nothing and no error is raised.
    */
   public void renameCategory(long categoryId, long userId, String name) {
      SupportSQLiteStatement statement = this.__preparedStmtOfRenameCategory.acquire();
      this.__db.beginTransaction();

      try {
         if(name == null) {
            statement.bindNull(1);
         } else {
            statement.bindString(1, name);
         }

         statement.bindLong(2, categoryId);
         statement.bindLong(3, userId);
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfRenameCategory.release(statement);
      }

   }

   /**
    * Follows the same binding and no-match behaviour as renameCategory, but writes the avatar
    * column.
    */
   public void setAvatar(long categoryId, long userId, String avatar) {
      SupportSQLiteStatement statement = this.__preparedStmtOfSetAvatar.acquire();
      this.__db.beginTransaction();

      try {
         if(avatar == null) {
            statement.bindNull(1);
         } else {
            statement.bindString(1, avatar);
         }

         statement.bindLong(2, categoryId);
         statement.bindLong(3, userId);
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfSetAvatar.release(statement);
      }

   }

   /**
    * Writes only this category's pinNum. Other categories of the same user keep their values, so
    * giving two categories the same number is possible.
    */
   public void reorderCategory(long categoryId, long userId, int pinNum) {
      SupportSQLiteStatement statement = this.__preparedStmtOfReorderCategory.acquire();
      this.__db.beginTransaction();

      try {
         statement.bindLong(1, pinNum);
         statement.bindLong(2, categoryId);
         statement.bindLong(3, userId);
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfReorderCategory.release(statement);
      }

   }

   /**
    * The query is bound now but executed only when the Single is subscribed, and each subscription
    * runs it again. The query is released in the callable's finalize rather than after call, which
    * keeps it usable for repeated subscriptions.
    */
   public Single<List<CategoriesDbModel>> getAll(long userId) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CategoriesDbModel WHERE userId LIKE ?", 1);
      query.bindLong(1, userId);
      return Single.fromCallable(new Callable<List<CategoriesDbModel>>() {
         public List<CategoriesDbModel> call() throws Exception {
            Cursor cursor = CategoriesDao_Impl.this.__db.query(query);

            List<CategoriesDbModel> result;
            try {
               int idIndex = cursor.getColumnIndexOrThrow("id");
               int pinNumIndex = cursor.getColumnIndexOrThrow("pinNum");
               int userIdIndex = cursor.getColumnIndexOrThrow("userId");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int avatarIndex = cursor.getColumnIndexOrThrow("avatar");
               int childrenIndex = cursor.getColumnIndexOrThrow("children");
               int pinnedIndex = cursor.getColumnIndexOrThrow("pinned");
               // The row count sizes the list up front; the loop below still adds one model per
               // row.
               ArrayList<CategoriesDbModel> models = new ArrayList<>(cursor.getCount());

               while(true) {
                  if(!cursor.moveToNext()) {
                     break;
                  }

                  long id = cursor.getLong(idIndex);
                  long pinNum = cursor.getLong(pinNumIndex);
                  long rowUserId = cursor.getLong(userIdIndex);
                  String name = cursor.getString(nameIndex);
                  String avatar = cursor.getString(avatarIndex);
                  // The children text becomes a Set and the pinned text becomes a List, both
                  // through StorageConverter.
                  Set<Long> children = StorageConverter.toDialogsSet(cursor.getString(childrenIndex));
                  List<Long> pinned = StorageConverter.toDialogsList(cursor.getString(pinnedIndex));
                  models.add(new CategoriesDbModel(id, pinNum, rowUserId, name, avatar, children, pinned));
               }

               result = models;
            } finally {
               cursor.close();
            }

            return result;
         }

         // Runs only when the garbage collector finalizes this callable, which is the point where
         // the acquired query is given back.
         protected void finalize() {
            query.release();
         }
      });
   }

   /**
    * MAX(id) always returns one row, and that row holds NULL when the user has no categories. For
    * example, for a user with no rows, the isNull check leaves maxId null and the Single fails
    * with EmptyResultSetException instead of emitting a value.
    */
   public Single<Long> getLastCreatedCategoryId(long userId) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT MAX(id) FROM CategoriesDbModel WHERE userId LIKE ?", 1);
      query.bindLong(1, userId);
      return Single.fromCallable(new Callable<Long>() {
         public Long call() throws Exception {
            Cursor cursor = CategoriesDao_Impl.this.__db.query(query);

            Long maxId;
            try {
               maxId = null;
               // Both checks are needed: moveToFirst confirms that a row exists, and isNull
               // catches MAX over zero matching rows.
               if(cursor.moveToFirst() && !cursor.isNull(0)) {
                  maxId = cursor.getLong(0);
               }

               if(maxId == null) {
                  throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
               }
            } finally {
               cursor.close();
            }

            return maxId;
         }

         protected void finalize() {
            query.release();
         }
      });
   }

   /**
    * Runs synchronously on the caller's thread and returns null when no row matches. The query is
    * released in finally because nothing refers to it after this method returns.
    */
   public CategoriesDbModel getCategory(long categoryId, long userId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CategoriesDbModel WHERE id LIKE ? AND userId LIKE ?", 2);
      query.bindLong(1, categoryId);
      query.bindLong(2, userId);
      Cursor cursor = this.__db.query(query);

      CategoriesDbModel model;
      try {
         int idIndex = cursor.getColumnIndexOrThrow("id");
         int pinNumIndex = cursor.getColumnIndexOrThrow("pinNum");
         int userIdIndex = cursor.getColumnIndexOrThrow("userId");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int avatarIndex = cursor.getColumnIndexOrThrow("avatar");
         int childrenIndex = cursor.getColumnIndexOrThrow("children");
         int pinnedIndex = cursor.getColumnIndexOrThrow("pinned");
         // Only the first row is read. A matching id and userId pair should give at most one row,
         // since id is the insert key.
         if(cursor.moveToFirst()) {
            long id = cursor.getLong(idIndex);
            long pinNum = cursor.getLong(pinNumIndex);
            long rowUserId = cursor.getLong(userIdIndex);
            String name = cursor.getString(nameIndex);
            String avatar = cursor.getString(avatarIndex);
            Set<Long> children = StorageConverter.toDialogsSet(cursor.getString(childrenIndex));
            List<Long> pinned = StorageConverter.toDialogsList(cursor.getString(pinnedIndex));
            model = new CategoriesDbModel(id, pinNum, rowUserId, name, avatar, children, pinned);
         } else {
            model = null;
         }
      } finally {
         cursor.close();
         query.release();
      }

      return model;
   }

   /**
    * Unlike getCategory, a missing row becomes an EmptyResultSetException error, because a Single
    * cannot emit null.
    */
   public Single<CategoriesDbModel> getCategorySingle(long categoryId, long userId) {
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CategoriesDbModel WHERE id LIKE ? AND userId LIKE ?", 2);
      query.bindLong(1, categoryId);
      query.bindLong(2, userId);
      return Single.fromCallable(new Callable<CategoriesDbModel>() {
         public CategoriesDbModel call() throws Exception {
            Cursor cursor = CategoriesDao_Impl.this.__db.query(query);

            CategoriesDbModel model;
            try {
               int idIndex = cursor.getColumnIndexOrThrow("id");
               int pinNumIndex = cursor.getColumnIndexOrThrow("pinNum");
               int userIdIndex = cursor.getColumnIndexOrThrow("userId");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int avatarIndex = cursor.getColumnIndexOrThrow("avatar");
               int childrenIndex = cursor.getColumnIndexOrThrow("children");
               int pinnedIndex = cursor.getColumnIndexOrThrow("pinned");
               if(cursor.moveToFirst()) {
                  long id = cursor.getLong(idIndex);
                  long pinNum = cursor.getLong(pinNumIndex);
                  long rowUserId = cursor.getLong(userIdIndex);
                  String name = cursor.getString(nameIndex);
                  String avatar = cursor.getString(avatarIndex);
                  Set<Long> children = StorageConverter.toDialogsSet(cursor.getString(childrenIndex));
                  List<Long> pinned = StorageConverter.toDialogsList(cursor.getString(pinnedIndex));
                  model = new CategoriesDbModel(id, pinNum, rowUserId, name, avatar, children, pinned);
               } else {
                  model = null;
               }

               if(model == null) {
                  throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
               }
            } finally {
               cursor.close();
            }

            return model;
         }

         protected void finalize() {
            query.release();
         }
      });
   }

   /**
    * Synchronous counterpart of getAll. It returns an empty list, never null, when the user has no
    * categories.
    */
   public List<CategoriesDbModel> getCategories(long userId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CategoriesDbModel WHERE userId LIKE ?", 1);
      query.bindLong(1, userId);
      Cursor cursor = this.__db.query(query);

      List<CategoriesDbModel> result;
      try {
         int idIndex = cursor.getColumnIndexOrThrow("id");
         int pinNumIndex = cursor.getColumnIndexOrThrow("pinNum");
         int userIdIndex = cursor.getColumnIndexOrThrow("userId");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int avatarIndex = cursor.getColumnIndexOrThrow("avatar");
         int childrenIndex = cursor.getColumnIndexOrThrow("children");
         int pinnedIndex = cursor.getColumnIndexOrThrow("pinned");
         ArrayList<CategoriesDbModel> models = new ArrayList<>(cursor.getCount());

         while(true) {
            if(!cursor.moveToNext()) {
               result = models;
               break;
            }

            long id = cursor.getLong(idIndex);
            long pinNum = cursor.getLong(pinNumIndex);
            long rowUserId = cursor.getLong(userIdIndex);
            String name = cursor.getString(nameIndex);
            String avatar = cursor.getString(avatarIndex);
            Set<Long> children = StorageConverter.toDialogsSet(cursor.getString(childrenIndex));
            List<Long> pinned = StorageConverter.toDialogsList(cursor.getString(pinnedIndex));
            models.add(new CategoriesDbModel(id, pinNum, rowUserId, name, avatar, children, pinned));
         }
      } finally {
         cursor.close();
         query.release();
      }

      return result;
   }
}
