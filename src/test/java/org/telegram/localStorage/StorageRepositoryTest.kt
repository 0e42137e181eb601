/*
 * Runs each job of the storage repository against the Room database under Robolectric and checks
 * the rows it leaves behind. The helpers wrap the repository's RxJava calls: `get` and `run` block
 * on the io scheduler, `create` inserts a category and reads its id back, and `failsEmpty` expects
 * an `EmptyResultSetException`. Most tests go through the repository only. The last ones call the
 * two DAOs and `StorageConverter` directly, covering calls the repository never makes.
 */
package org.telegram.localStorage

import androidx.room.EmptyResultSetException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.telegram.ui.Components.Category
import org.telegram.ui.Components.StoredCategory

/**
 * One test a job of the module. The database is one file per process, so each test has users of
 * its own.
 */
@RunWith(RobolectricTestRunner::class)
class StorageRepositoryTest {

    /**
     * The repository and the database come from the same application Context, and the tests rely
     * on both reading the same tables: rows written through one are checked or wiped through the
     * other.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val repository = StorageRepository.getInstance(context)
    private val database = StorageDatabase.getInstance(context)

    // Room refuses the main thread, which is the test thread here.
    private fun <T> Single<T>.get(): T = subscribeOn(Schedulers.io()).blockingGet()
    /**
     * `blockingAwait` rethrows any error, so a failing write fails the test at once. `onIo` wraps
     * plain DAO calls, which are not Rx, so that they too run off the test thread.
     */
    private fun Completable.run() = subscribeOn(Schedulers.io()).blockingAwait()
    private fun onIo(action: () -> Unit) = Completable.fromAction(action).run()

    /**
     * Takes the new id to be the user's last category id, so it holds only while nothing else
     * inserts for that user in between. The avatar is "avatar-" plus the name, and later
     * assertions rebuild it the same way.
     */
    private fun create(userId: Long, name: String, pinNum: Long = 0): Long {
        repository.createCategory(0, userId, pinNum, name, "avatar-$name").run()
        return repository.getUserLastCategoryId(userId).get()!!
    }

    private fun category(userId: Long, id: Long): StoredCategory =
        repository.getCategory(userId, id).get()

    /**
     * `materialize` turns the error into a Notification, so `blockingGet` returns instead of
     * throwing. On success `error` is null, and the message then reads "null".
     */
    private fun failsEmpty(single: Single<*>) {
        val error = single.subscribeOn(Schedulers.io()).materialize().blockingGet().error
        assertTrue("$error", error is EmptyResultSetException)
    }

    @Test
    fun categoriesAreListedPerUser() {
        // Categories come back in creation order, and a new one has an empty id set and an empty
        // pinned list. A user without categories gets an empty list, not an error.
        val first = create(101, "Work", 1)
        create(101, "Family", 2)
        create(102, "Other")

        val listed = repository.getUserCategories(101).get()
        assertEquals(listOf("Work", "Family"), listed.map { it.name })
        assertEquals(StoredCategory(first, 1, "Work", "avatar-Work", setOf(), listOf()), listed[0])
        assertEquals(listOf<StoredCategory>(), repository.getUserCategories(103).get())
    }

    @Test
    fun oneCategoryOnlyForItsUser() {
        val id = create(111, "Work")
        val other = create(112, "Other")

        assertEquals("Work", category(111, id).name)
        // A category of another user and an id that does not exist both fail the same way, with no
        // null result.
        failsEmpty(repository.getCategory(111, other))
        failsEmpty(repository.getCategory(111, id + 1000))
    }

    @Test
    fun lastCategoryIdIsTheUsersHighest() {
        create(121, "First")
        val last = create(121, "Second")
        create(122, "Other")

        assertEquals(last, repository.getUserLastCategoryId(121).get())
        // A user with no categories makes this Single fail, although `create` unwraps its result
        // with `!!`.
        failsEmpty(repository.getUserLastCategoryId(123))
    }

    @Test
    fun addingDialogsUnitesTheIds() {
        val id = create(131, "Work", 4)
        repository.addDialogsToCategory(id, 131, listOf(10, 11, 12)).run()
        repository.pinDialogs(id, 131, true, listOf(11)).run()
        // The ids form a union, so 12 is kept once. The pin on 11 survives the second add.
        repository.addDialogsToCategory(id, 131, listOf(12, 13)).run()

        assertEquals(
            StoredCategory(id, 4, "Work", "avatar-Work", setOf(10, 11, 12, 13), listOf(11)),
            category(131, id)
        )
    }

    @Test
    fun pinningAppendsNewIdsAndUnpinningIgnoresOthers() {
        val id = create(141, "Work")
        repository.addDialogsToCategory(id, 141, listOf(10, 11, 13)).run()
        repository.pinDialogs(id, 141, true, listOf(11, 13)).run()
        // Pinning 13 again leaves it where it is, and 10 is appended, giving [11, 13, 10].
        // Unpinning 99, which was never pinned, changes nothing.
        repository.pinDialogs(id, 141, true, listOf(13, 10)).run()
        assertEquals(listOf(11L, 13L, 10L), category(141, id).pinnedIds)

        repository.pinDialogs(id, 141, false, listOf(13, 99)).run()
        assertEquals(listOf(11L, 10L), category(141, id).pinnedIds)
    }

    @Test
    fun reorderingDialogsReplacesThePinnedList() {
        val id = create(151, "Work")
        repository.addDialogsToCategory(id, 151, listOf(10, 11, 12)).run()
        repository.pinDialogs(id, 151, true, listOf(10, 11)).run()
        // The new order replaces the pinned list outright, so 11 loses its pin while all three ids
        // stay in the category.
        repository.reorderDialogs(id, 151, listOf(12, 10)).run()

        assertEquals(listOf(12L, 10L), category(151, id).pinnedIds)
        assertEquals(setOf(10L, 11L, 12L), category(151, id).ids)
    }

    @Test
    fun removedDialogsLeaveIdsAndPins() {
        val id = create(161, "Work")
        repository.addDialogsToCategory(id, 161, listOf(10, 11, 12)).run()
        repository.pinDialogs(id, 161, true, listOf(10, 12)).run()
        // Removing 10 also drops its pin. 11 was never pinned, so only 12 is left in both the ids
        // and the pins.
        repository.removeDialogsFromCategory(id, 161, arrayListOf(10L, 11L)).run()

        assertEquals(setOf(12L), category(161, id).ids)
        assertEquals(listOf(12L), category(161, id).pinnedIds)
    }

    @Test
    fun reorderingCategoriesSetsTheirPinNum() {
        val first = create(171, "First", 1)
        val second = create(171, "Second", 2)
        repository.addDialogsToCategory(first, 171, listOf(10)).run()
        // Each Category carries the stored id and the new pinNum. Only pinNum changes, and the
        // dialogs already in the category are kept.
        repository.reorderCategories(171, listOf(Category(first, 2), Category(second, 1))).run()

        assertEquals(StoredCategory(first, 2, "First", "avatar-First", setOf(10), listOf()), category(171, first))
        assertEquals(1L, category(171, second).pinNum)
    }

    @Test
    fun updatingRenamesAndSetsTheAvatar() {
        val id = create(181, "Work")
        repository.updateCategory(id, 181, "Job", "job.png").run()

        assertEquals("Job" to "job.png", category(181, id).let { it.name to it.avatar })
    }

    @Test
    fun deletedCategoryIsGone() {
        val id = create(191, "Work")
        val kept = create(191, "Kept")
        repository.deleteCategory(id, 191).run()

        assertEquals(listOf(kept), repository.getUserCategories(191).get().map { it.id })
    }

    @Test
    fun deletedDialogLeavesEveryCategoryOfTheUser() {
        val emptied = create(201, "Only")
        val shrunk = create(201, "Two")
        val untouched = create(201, "Without")
        val otherUser = create(202, "Other")
        repository.addDialogsToCategory(emptied, 201, listOf(5)).run()
        repository.addDialogsToCategory(shrunk, 201, listOf(5, 6)).run()
        repository.addDialogsToCategory(untouched, 201, listOf(7)).run()
        repository.addDialogsToCategory(otherUser, 202, listOf(5)).run()
        // Dialog 5 leaves every category of user 201. "Only" held nothing else and is missing from
        // the list afterwards, "Two" keeps 6, and user 202's copy of 5 stays.
        repository.deleteDialog(201, 5).run()

        val left = repository.getUserCategories(201).get().associate { it.id to it.ids }
        assertEquals(mapOf(shrunk to setOf(6L), untouched to setOf(7L)), left)
        assertEquals(setOf(5L), category(202, otherUser).ids)
    }

    @Test
    fun lockingStoresReplacesAndAnEmptyPasscodeUnlocks() {
        repository.updateDialogPasscode(21, 211, LockDialog(21, "1234")).run()
        // The positional arguments are idx, passcode, hidden and passcodeType. Updating 22 again
        // replaces its row, so the user still has two locked dialogs, and 22 carries the second
        // set of values.
        repository.updateDialogPasscode(22, 211, LockDialog(22, "0000", true, 1)).run()
        repository.updateDialogPasscode(22, 211, LockDialog(22, "abcd", false, 2)).run()
        val locked = repository.getUserLockedDialogs(211).get().associateBy { it.idx }
        assertEquals(setOf(21L, 22L), locked.keys)
        locked.getValue(22).let { assertEquals(Triple("abcd", false, 2), Triple(it.passcode, it.hidden, it.passcodeType)) }

        // An empty passcode removes the dialog's row instead of storing "".
        repository.updateDialogPasscode(21, 211, LockDialog(21, "")).run()
        assertEquals(listOf(22L), repository.getUserLockedDialogs(211).get().map { it.idx })
    }

    @Test
    fun hidingALockedDialog() {
        repository.updateDialogPasscode(31, 221, LockDialog(31, "1234")).run()
        repository.updateDialogHidden(31, 221, true).run()

        assertTrue(repository.getUserLockedDialogs(221).get().single().hidden)
    }

    @Test
    fun wipesEmptyTheirTablesForAllUsers() {
        create(231, "Work")
        create(232, "Other")
        repository.updateDialogPasscode(41, 231, LockDialog(41, "1234")).run()
        // Clearing the categories DAO empties categories for every user but leaves the lock rows,
        // as the count of 1 shows. `clearAllTables` then wipes both tables.
        onIo { database.categoriesDao().clearAll() }
        assertEquals(listOf<StoredCategory>(), repository.getUserCategories(232).get())
        assertEquals(1, repository.getUserLockedDialogs(231).get().size)
        onIo { database.lockedDialogsDao().clearAll() }
        assertEquals(listOf<LockDialog>(), repository.getUserLockedDialogs(231).get())

        create(233, "Again")
        repository.updateDialogPasscode(42, 233, LockDialog(42, "1234")).run()
        onIo { database.clearAllTables() }
        assertEquals(0, repository.getUserCategories(233).get().size + repository.getUserLockedDialogs(233).get().size)
    }

    @Test
    fun daoCallsTheRepositoryDoesNotMake() {
        val categories = database.categoriesDao()
        val locked = database.lockedDialogsDao()
        onIo {
            // `insert` returns the generated ids, and here they are consecutive.
            // `reorderCategory(id, userId, pinNum)` changes only B's pinNum, from 2 to 7.
            val ids = categories.insert(listOf(
                CategoriesDbModel(pinNum = 1, userId = 241, name = "A", children = setOf(1), pinned = listOf()),
                CategoriesDbModel(pinNum = 2, userId = 241, name = "B", children = setOf(2), pinned = listOf(2))
            ))
            assertEquals(ids[0] + 1, ids[1])
            categories.reorderCategory(ids[1], 241, 7)
            assertEquals(listOf("A" to 1L, "B" to 7L), categories.getCategories(241).map { it.name to it.pinNum })

            locked.insert(LockedDialogsDbModel(51, "1234", 241))
            assertEquals("1234", locked.getDialog(51, 241)?.passcode)
            // `getDialog` is scoped by user and returns null rather than failing, unlike the
            // repository's Singles.
            assertNull(locked.getDialog(51, 242))
            assertEquals(listOf(51L), locked.getDialogs(241).map { it.id })
        }
    }

    @Test
    fun converterTurnsIdsIntoJsonAndBack() {
        // Ids are written as a JSON array without spaces. A set written and read back drops the
        // repeated 3, and string sets also deduplicate while string lists keep both copies. A null
        // string reads as an empty collection.
        assertEquals("[3,1]", StorageConverter.toString(listOf(3L, 1L)))
        assertEquals(listOf(3L, 1L), StorageConverter.toDialogsList("[3,1]"))
        assertEquals(setOf(3L, 1L), StorageConverter.toDialogsSet(StorageConverter.toString(setOf(3L, 1L, 3L))))
        assertEquals(setOf("a"), StorageConverter.fromStringToSet("[\"a\",\"a\"]"))
        assertEquals(listOf("a", "a"), StorageConverter.fromStringToList("[\"a\",\"a\"]"))
        assertEquals(0, StorageConverter.fromStringToSet(null).size + StorageConverter.fromStringToList(null).size)
    }
}
