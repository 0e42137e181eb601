/*
 * Room access to per-user locked dialogs in the dialogs table. REPLACE inserts let one call both
 * add and update a row, and every query except clearAll is filtered by userId.
 */
package org.telegram.localStorage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Single

@Dao
abstract class LockedDialogsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(dialog: LockedDialogsDbModel): Long

    /**
     * Returns how many rows were removed, 0 if the dialog was not stored.
     */
    @Query("DELETE FROM dialogs WHERE userId = :userId AND id = :dialogId")
    abstract fun deleteDialog(dialogId: Long, userId: Long): Int

    @Query("SELECT * FROM dialogs WHERE userId = :userId")
    abstract fun getAll(userId: Long): Single<List<LockedDialogsDbModel>>

    @Query("UPDATE dialogs SET hidden = :hidden WHERE userId = :userId AND id = :dialogId ")
    abstract fun setHidden(dialogId: Long, userId: Long, hidden: Boolean)

    @Query("SELECT * FROM dialogs WHERE userId = :userId")
    abstract fun getDialogs(userId: Long): List<LockedDialogsDbModel>

    /**
     * Empties the table for every user, not only one.
     */
    @Query("DELETE FROM dialogs")
    abstract fun clearAll()

    /**
     * The nullable return gives null when no row matches the id and user.
     */
    @Query("SELECT * FROM dialogs WHERE id = :dialogId AND userId = :userId")
    abstract fun getDialog(dialogId: Long, userId: Long): LockedDialogsDbModel?
}
