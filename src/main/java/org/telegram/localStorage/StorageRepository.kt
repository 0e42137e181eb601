/*
 * Gives per-user access to locally stored dialog categories and locked dialogs through RxJava
 * types, converting between database rows and the UI models `StoredCategory` and `LockDialog` with
 * two mappers. Reads wrap the DAO's `Single` and map each row; writes are deferred in
 * `Completable.fromAction`, so nothing touches the database until a caller subscribes, and the
 * work runs on the subscribing thread. Most category edits load the current row, build a new
 * `StoredCategory` that changes one part and copies the rest, then hand the mapped result to
 * `insert`. Callers share one instance obtained through `getInstance`.
 */
package org.telegram.localStorage

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.Category
import org.telegram.ui.Components.StoredCategory

class StorageRepository private constructor(context: Context) {
    /**
     * Both DAOs come from the one `StorageDatabase` instance and are fetched once, so every method
     * in this class works against the same database.
     */
    private val database: StorageDatabase = StorageDatabase.getInstance(context)
    private val categoriesDao: CategoriesDao = database.categoriesDao()
    private val lockedDialogsDao: LockedDialogsDao = database.lockedDialogsDao()

    private val categoryMapper = CategoryMapper()
    private val lockedDialogMapper = LockedDialogMapper()

    /**
     * The mapping runs inside the `Single`, so each row is converted only when the query emits,
     * and an empty result gives an empty list.
     */
    fun getUserCategories(userId: Long): Single<List<StoredCategory>> {
        return categoriesDao.getAll(userId).map { allDbCategories ->
            allDbCategories.map {
                categoryMapper.mapFromDb(it)
            }
        }
    }

    fun getUserLockedDialogs(userId: Long): Single<List<LockDialog>> {
        return lockedDialogsDao.getAll(userId).map { allLockedDialogs ->
            allLockedDialogs.map {
                lockedDialogMapper.mapFromDb(it)
            }
        }
    }

    fun getCategory(userId: Long, categoryId: Long): Single<StoredCategory> {
        return categoriesDao.getCategorySingle(categoryId, userId)
            .map {
                categoryMapper.mapFromDb(it)
            }

    }

    fun getUserLastCategoryId(userId: Long): Single<Long?> {
        return categoriesDao.getLastCreatedCategoryId(userId)
    }

    /**
     * The new category starts with no children and no pinned dialogs; `categoryId` and `pinNum`
     * are taken as given and not checked here.
     */
    fun createCategory(categoryId: Long, userId: Long, pinNum: Long, folderName: String, avatar: String): Completable {
        return Completable.fromAction {
            val dbCategoryModel = categoryMapper.mapToDb(
                userId,
                StoredCategory(
                    categoryId,
                    pinNum,
                    folderName,
                    avatar,
                    setOf(),
                    arrayListOf()
                )
            )
            categoriesDao.insert(dbCategoryModel)
        }
    }

    fun removeDialogsFromCategory(categoryId: Long, userId: Long, dialogIds: ArrayList<Long>): Completable {
        return Completable.fromAction {
            categoriesDao.removeDialogsFromCategory(
                categoryId,
                userId,
                dialogIds.toTypedArray()
            )
        }
    }

    /**
     * The new ids are joined to the stored children, while the pinned list and the other fields
     * are copied from the loaded row unchanged.
     */
    fun addDialogsToCategory(categoryId: Long, userId: Long, dialogs: List<Long>): Completable {
        return Completable.fromAction {
            val dbCategoryModel = categoriesDao.getCategory(categoryId, userId)
            val newChildrenSet = dbCategoryModel.children + dialogs
            val updatedCategory = StoredCategory(
                categoryId,
                dbCategoryModel.pinNum,
                dbCategoryModel.name,
                dbCategoryModel.avatar,
                newChildrenSet,
                dbCategoryModel.pinned
            )
            categoriesDao.insert(categoryMapper.mapToDb(userId, updatedCategory))
        }
    }

    /**
     * Pinning appends only ids not yet in the list and keeps the existing order, so pinned [3, 5]
     * pinned with [5, 7] becomes [3, 5, 7]. Unpinning removes every matching entry, so unpinning
     * [3] from [3, 5, 7] gives [5, 7]. Ids absent from the list are ignored.
     */
    fun pinDialogs(categoryId: Long, userId: Long, pin: Boolean, dialogs: List<Long>): Completable {
        return Completable.fromAction {
            val dbCategoryModel = categoriesDao.getCategory(categoryId, userId)
            val newPinned = dbCategoryModel.pinned.toMutableList()
            if (pin) {
                dialogs.forEach {
                    if (!newPinned.contains(it))
                        newPinned.add(it)
                }
            } else {
                newPinned.removeAll(dialogs)
            }
            val updatedCategory = StoredCategory(
                categoryId,
                dbCategoryModel.pinNum,
                dbCategoryModel.name,
                dbCategoryModel.avatar,
                dbCategoryModel.children,
                newPinned
            )
            categoriesDao.insert(categoryMapper.mapToDb(userId, updatedCategory))
        }
    }

    /**
     * The given list replaces the pinned list whole and sets its order; the children are copied
     * unchanged.
     */
    fun reorderDialogs(categoryId: Long, userId: Long, dialogs: List<Long>): Completable {
        return Completable.fromAction {
            val dbCategoryModel = categoriesDao.getCategory(categoryId, userId)
            val updatedCategory = StoredCategory(
                categoryId,
                dbCategoryModel.pinNum,
                dbCategoryModel.name,
                dbCategoryModel.avatar,
                dbCategoryModel.children,
                dialogs
            )
            categoriesDao.insert(categoryMapper.mapToDb(userId, updatedCategory))
        }
    }

    /**
     * Each dialog must be a `Category`, or the cast throws and the `Completable` fails. Its `idx`
     * finds the row and its `pinnedNum` becomes the stored `pinNum`. Rows are written one by one,
     * so categories earlier in the list are already saved when a later one fails.
     */
    fun reorderCategories(userId: Long, categories: List<TLRPC.Dialog>): Completable {
        return Completable.fromAction {
            for (category in categories) {
                val dbCategoryModel = categoriesDao.getCategory((category as Category).idx, userId)
                val updatedCategory = StoredCategory(
                    dbCategoryModel.id,
                    category.pinnedNum,
                    dbCategoryModel.name,
                    dbCategoryModel.avatar,
                    dbCategoryModel.children,
                    dbCategoryModel.pinned
                )
                categoriesDao.insert(categoryMapper.mapToDb(userId, updatedCategory))
            }
        }
    }

    /**
     * Runs two separate DAO updates, name first and then avatar; if the avatar update fails, the
     * new name is already stored.
     */
    fun updateCategory(categoryId: Long, userId: Long, newName: String, avatar: String): Completable {
        return Completable.fromAction {
            categoriesDao.renameCategory(categoryId, userId, newName)
            categoriesDao.setAvatar(categoryId, userId, avatar)
        }
    }

    /**
     * An empty passcode deletes the locked-dialog row instead of storing it. `dialogId` is used
     * only for that delete, and the insert takes its data from `dialog`.
     */
    fun updateDialogPasscode(dialogId: Long, userId: Long, dialog: LockDialog): Completable {
        return Completable.fromAction {
            if (dialog.passcode.isEmpty()) {
                lockedDialogsDao.deleteDialog(dialogId, userId)
            } else {
                lockedDialogsDao.insert(lockedDialogMapper.mapToDb(userId, dialog))
            }
        }
    }

    fun updateDialogHidden(dialogId: Long, userId: Long, newHidden: Boolean): Completable {
        return Completable.fromAction {
            lockedDialogsDao.setHidden(dialogId, userId, newHidden)
        }
    }

    fun deleteCategory(categoryId: Long, userId: Long): Completable {
        return Completable.fromAction {
            categoriesDao.deleteCategory(categoryId, userId)
        }
    }

    fun deleteDialog(userId: Long, dialogId: Long): Completable {
        return Completable.fromAction {
            categoriesDao.deleteDialog(userId, dialogId)
        }
    }

    companion object {
        const val SHARED_PREF_SETTINGS = "SHARED_PREF_SETTINGS"

        @Volatile
        private var sharedInstance: StorageRepository? = null

        /**
         * The `context` is used only by the call that creates the instance; later calls ignore it.
         */
        fun getInstance(context: Context): StorageRepository {
            // The instance is created once, under a class-level lock, and then shared through the
            // volatile field.
            if (sharedInstance == null) {
                synchronized(StorageRepository::class) {
                    if (sharedInstance == null) {
                        sharedInstance = StorageRepository(context)
                    }
                }
            }
            return sharedInstance!!
        }
    }
}
