/*
 * Room row for one category, where id 0 lets the database assign the id, children lives in the
 * dialogs column, and both collections are stored as JSON through StorageConverter.
 */
package org.telegram.localStorage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "categories"
)
data class CategoriesDbModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,

    val pinNum : Long,
    val userId: Long,
    val name: String,
    val avatar: String = "",

    @ColumnInfo(name = "dialogs")
    val children: Set<Long>,
    val pinned: List<Long>
)
