/*
 * Copies fields one to one between StoredCategory and the Room row. userId is supplied when
 * writing and is not carried back when reading, so the owning user is known only on the database
 * side.
 */
package org.telegram.localStorage

import org.telegram.ui.Components.StoredCategory

/**
 * Converts [StoredCategory] <=> [CategoriesDbModel].
 */
class CategoryMapper {

    fun mapToDb(userId: Long, folder: StoredCategory): CategoriesDbModel {
        return CategoriesDbModel(
            id = folder.id,
            pinNum = folder.pinNum,
            userId = userId,
            name = folder.name,
            avatar = folder.avatar,
            children = folder.ids,
            pinned = folder.pinnedIds
        )
    }

    /**
     * Maps each element with the single-item overload, keeping the input order.
     */
    fun mapToDb(userId: Long, folders: List<StoredCategory>): List<CategoriesDbModel> {
        return folders.map { mapToDb(userId, it) }
    }

    fun mapFromDb(dbFolder: CategoriesDbModel): StoredCategory {
        return StoredCategory(
            id = dbFolder.id,
            pinNum = dbFolder.pinNum,
            name = dbFolder.name,
            avatar = dbFolder.avatar,
            ids = dbFolder.children,
            pinnedIds = dbFolder.pinned
        )
    }
}
