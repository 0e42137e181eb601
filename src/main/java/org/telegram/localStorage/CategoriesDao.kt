/*
 * Stores per-user dialog categories in the categories table through Room. Writes use REPLACE
 * inserts, so inserting a row whose id already exists overwrites it, and the two transactional
 * methods read a category, edit its children set and pinned list in memory, then write the row
 * back or delete it. Blocking methods need a background thread under Room's default main-thread
 * check; the Single variants run their query on subscription.
 */
package org.telegram.localStorage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.reactivex.Single

@Dao
abstract class CategoriesDao {

    /**
     * With REPLACE, a row with the same primary key is overwritten, and id 0 makes Room assign a
     * new id, which is the return value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(category: CategoriesDbModel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(categories: List<CategoriesDbModel>): List<Long>

    /**
     * Returns the number of rows deleted, 0 when no row matches.
     */
    @Query("DELETE FROM categories WHERE userId = :userId AND id = :categoryId")
    abstract fun deleteCategory(categoryId: Long, userId: Long): Int

    @Query("UPDATE categories SET name = :title WHERE userId = :userId AND id = :categoryId")
    abstract fun renameCategory(categoryId: Long, userId: Long, title: String)

    @Query("UPDATE categories SET pinNum = :pinNum WHERE userId = :userId AND id = :categoryId")
    abstract fun reorderCategory(categoryId: Long, userId: Long, pinNum: Int)

    @Query("SELECT * FROM categories WHERE userId = :userId")
    abstract fun getCategories(userId: Long): List<CategoriesDbModel>

    @Query("SELECT * FROM categories WHERE userId = :userId")
    abstract fun getAll(userId: Long): Single<List<CategoriesDbModel>>

    @Query("SELECT * FROM categories WHERE userId = :userId AND id = :categoryId")
    abstract fun getCategory(categoryId: Long, userId: Long): CategoriesDbModel

    @Query("SELECT * FROM categories WHERE userId = :userId AND id = :categoryId")
    abstract fun getCategorySingle(categoryId: Long, userId: Long): Single<CategoriesDbModel>

    /**
     * Reads the autoincrement counter SQLite keeps for categories, which also counts ids of rows
     * deleted since.
     */
    @Query("SELECT seq FROM sqlite_sequence WHERE name = \"categories\" AND seq = (SELECT MAX(seq) FROM sqlite_sequence WHERE name = \"categories\");")
    abstract fun getLastCreatedCategoryId(userId: Long): Single<Long?>

    @Query("UPDATE categories SET avatar = :imagePath WHERE userId = :userId AND id = :categoryId ")
    abstract fun setAvatar(categoryId: Long, userId: Long, imagePath: String)

    /**
     * For example, children {1,2,3}, pinned [2,3] and dialogIds [2] give {1,3} and [3], rewritten
     * under the same id. A category left empty is kept.
     */
    @Transaction
    open fun removeDialogsFromCategory(categoryId: Long, userId: Long, dialogIds: Array<Long>) {
        val category = getCategory(categoryId, userId)

        val newDialogs = category.children.toMutableSet()
        val newPinned = category.pinned.toMutableList()

        newDialogs.removeAll(dialogIds)
        newPinned.removeAll(dialogIds)
        this.insert(category.copy(children = newDialogs, pinned = newPinned))
    }

    /**
     * Across all of the user's categories, drops the dialog from children and pinned. Children {5}
     * with dialogId 5 becomes empty, so that row is deleted rather than rewritten.
     */
    @Transaction
    open fun deleteDialog(userId: Long, dialogId: Long) {
        getCategories(userId).forEach { category ->
            val newList = category.children.toMutableSet()
            if (newList.contains(dialogId)) {
                newList.remove(dialogId)
                val updatedCategory = category.copy(children = newList, pinned = category.pinned.filter { it != dialogId })
                if (newList.isNotEmpty()) {
                    insert(updatedCategory)
                } else {
                    deleteCategory(updatedCategory.id, updatedCategory.userId)
                }
            }
        }
    }

    @Query("DELETE FROM categories")
    abstract fun clearAll()
}
