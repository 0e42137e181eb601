package org.telegram.localStorage

import io.reactivex.schedulers.Schedulers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example: a few of the module's jobs, run with `mvn -B test -Dtest=StorageExample`.
 * Robolectric hosts it and gives the application Context; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
class StorageExample {

    @Test
    fun run() {
        val repository = StorageRepository.getInstance(RuntimeEnvironment.getApplication())
        val userId = 7L
        // Room refuses the main thread, so each call runs on the io scheduler.
        val io = Schedulers.io()

        repository.createCategory(0, userId, 1, "Work", "work.png").subscribeOn(io).blockingAwait()
        // createCategory does not return the new id, so it is read back as the user's highest
        // category id.
        val categoryId = repository.getUserLastCategoryId(userId).subscribeOn(io).blockingGet()!!
        repository.addDialogsToCategory(categoryId, userId, listOf(10, 11, 12)).subscribeOn(io).blockingAwait()
        // Only 11 becomes pinned; 10 and 12 stay plain members.
        repository.pinDialogs(categoryId, userId, true, listOf(11)).subscribeOn(io).blockingAwait()
        println("Category: " + repository.getCategory(userId, categoryId).subscribeOn(io).blockingGet())

        // Dialog 42 gets passcode 1234 and is hidden; an empty passcode would remove the lock
        // instead.
        repository.updateDialogPasscode(42, userId, LockDialog(42, "1234", hidden = true)).subscribeOn(io).blockingAwait()
        repository.getUserLockedDialogs(userId).subscribeOn(io).blockingGet().forEach {
            println("Locked dialog: ${it.idx}, passcode ${it.passcode}, hidden ${it.hidden}")
        }
    }
}
