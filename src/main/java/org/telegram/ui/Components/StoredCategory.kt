/*
 * Immutable category record with name, avatar, id set and pinned-id list; equality compares all
 * six fields.
 */
package org.telegram.ui.Components

data class StoredCategory(
    val id: Long = 0,
    val pinNum: Long,
    val name: String,
    val avatar: String = "",
    val ids: Set<Long>,
    val pinnedIds: List<Long>
)
