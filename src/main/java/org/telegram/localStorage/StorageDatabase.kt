/*
 * Room database holding the categories and dialogs tables, exposed as a lazily built, process-wide
 * singleton. getInstance uses double-checked locking on a volatile field, so concurrent first
 * calls still build one instance. With destructive fallback, changing the schema version without a
 * migration drops and recreates the tables, losing stored categories and locks.
 */
package org.telegram.localStorage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [CategoriesDbModel::class, LockedDialogsDbModel::class],
    version = 5
)
@TypeConverters(StorageConverter::class)
abstract class StorageDatabase : RoomDatabase() {

    abstract fun lockedDialogsDao(): LockedDialogsDao
    abstract fun categoriesDao(): CategoriesDao

    companion object {

        private const val DB_NAME = "local-storage.db"

        @Volatile
        private var instance: StorageDatabase? = null

        fun getInstance(context: Context): StorageDatabase {
            if (instance == null) {
                synchronized(StorageDatabase::class) {
                    if (instance == null) {
                        instance =
                            Room.databaseBuilder(
                                    context.applicationContext,
                                    StorageDatabase::class.java,
                                    DB_NAME
                                )
                                .fallbackToDestructiveMigration()
                                .build()
                    }
                }
            }
            return instance!!
        }
    }
}
