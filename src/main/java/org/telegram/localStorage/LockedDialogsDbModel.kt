/*
 * Room row for one locked dialog, keyed by the dialog id and tagged with the owning userId.
 */
package org.telegram.localStorage

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "dialogs"
)
data class LockedDialogsDbModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,

    val passcode: String,

    val userId: Long,

    val hidden: Boolean = false,

    val passcodeType: Int = 0
)
