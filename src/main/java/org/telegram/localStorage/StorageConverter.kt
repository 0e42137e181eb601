/*
 * Lets Room store Long sets and lists as JSON text through one shared Gson instance, so
 * CategoriesDbModel's children and pinned columns can be written. The TypeToken types keep the
 * element type that erasure would otherwise lose. For example, the set {1,2} is written as [1,2]
 * and read back as Longs.
 */
package org.telegram.localStorage

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class StorageConverter {

    companion object {
        /**
         * An anonymous TypeToken subclass is what captures the generic argument at runtime.
         */
        private val setType: Type = object : TypeToken<Set<Long>>() {}.type
        private val listType: Type = object : TypeToken<List<Long>>() {}.type
        private val gson = Gson()

        @JvmStatic
        @TypeConverter
        fun toDialogsSet(str: String) :Set<Long>{
            return gson.fromJson(str, setType)
        }

        @JvmStatic
        @TypeConverter
        fun toDialogsList(str: String) : List<Long>{
            return gson.fromJson(str, listType)
        }

        @JvmStatic
        @TypeConverter
        fun toString(set: Set<Long>): String = gson.toJson(set, setType)

        @JvmStatic
        @TypeConverter
        fun toString(list: List<Long>): String = gson.toJson(list, listType)

        @JvmStatic
        @TypeConverter
        fun fromStringToSet(value: String?): Set<String> {
            val type = object : TypeToken<Set<String>>() {}.type
            // Gson returns null for a null input, and that case is turned into an empty set
            // instead of passing null to Room.
            return gson.fromJson<Set<String>>(value, type) ?: setOf<String>()
        }

        @JvmStatic
        @TypeConverter
        fun fromStringToList(value: String?): List<String> {
            val type = object : TypeToken<List<String>>() {}.type
            // Same fallback as the set converter: null from Gson becomes an empty list.
            return gson.fromJson<List<String>>(value, type) ?: listOf<String>()
        }
    }
}
