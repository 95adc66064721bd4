/*
 * Wraps one private SharedPreferences file with typed reads and writes, and logs each write,
 * removal and clear. Writes choose the entry type from the runtime type of the value, and reads
 * either name the type or let getData choose it from the default's type. Every method goes through
 * the single sp handle, and writes use apply, so a later read in the same process sees them at
 * once.
 */
package com.belletec.sdk.core.common

import android.content.Context
import android.content.SharedPreferences
import com.belletec.sdk.core.utils.Logger

class CommonPreferences(context: Context, spFileName: String) {

    companion object {
        private const val TAG = "CommonPreferences"
    }

    /**
     * Opened once per instance in private mode, and the file name alone decides which stored data
     * this wrapper sees.
     */
    private val sp: SharedPreferences = context.getSharedPreferences(spFileName,
        Context.MODE_PRIVATE)

    /**
     * Save data to SharedPreferences
     * Supports Int, Long, String, Boolean, Float, and Set types (set elements are stored as strings)
     */
    fun saveData(key: String, value: Any) {
        Logger.logInfo("$TAG=>saveData - key:$key, value:$value")
        val editor = sp.edit()
        // Set elements are turned into strings, so setOf(1, 2) is stored as {"1", "2"} and comes
        // back from getStringSet as strings. Any other type, such as Double, is only logged, and
        // the key keeps its old value.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toHashSet())
            else -> Logger.logInfo("$TAG=>saveData - SharePreference 不支持该数据格式")
        }
        // apply updates the in-memory values at once and writes to disk in the background, with no
        // success result returned.
        editor.apply()
    }

    /**
     * Get String value
     */
    fun getString(key: String, defaultValue: String = ""): String {
        // The elvis turns a null from the platform call into the default, so callers always get a
        // non-null String.
        return sp.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Get Int value
     */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return sp.getInt(key, defaultValue)
    }

    /**
     * Get Long value
     */
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return sp.getLong(key, defaultValue)
    }

    /**
     * Get Float value
     */
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return sp.getFloat(key, defaultValue)
    }

    /**
     * Get Boolean value
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    /**
     * Get Set<String> value
     */
    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Set<String> {
        return sp.getStringSet(key, defaultValue) ?: defaultValue
    }

    /**
     * Check if key exists
     */
    fun contains(key: String): Boolean {
        return sp.contains(key)
    }

    /**
     * Remove specific key
     */
    fun remove(key: String) {
        Logger.logInfo("$TAG=>remove - key:$key")
        sp.edit().remove(key).apply()
    }

    /**
     * Clear all data (use with caution)
     */
    fun clear() {
        Logger.logInfo("$TAG=>clear - 清除所有存储的数据")
        sp.edit().clear().apply()
    }

    /**
     * Get all keys
     */
    fun getAllKeys(): Set<String> {
        return sp.all.keys
    }

    /**
     * Get all data as Map
     */
    fun getAll(): Map<String, *> {
        return sp.all
    }

    /**
     * Save multiple data at once
     */
    fun saveAll(data: Map<String, Any>) {
        Logger.logInfo("$TAG=>saveAll - 批量保存 ${data.size} 条数据")
        val editor = sp.edit()
        // All entries go into one editor and are applied together. An unsupported value is logged
        // and skipped, and the other keys are still saved.
        data.forEach { (key, value) ->
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toHashSet())
                else -> Logger.logInfo("$TAG=>saveAll - 键 '$key' 的数据格式不支持: ${value.javaClass.simpleName}")
            }
        }
        editor.apply()
    }

    /**
     * Generic get method with type inference
     * Automatically calls the correct type-specific getter based on default value type
     */
    fun <T> getData(key: String, defaultValue: T): T {
        // The default's runtime type picks the getter, so getData("k", 5) reads an Int and
        // getData("k", 5L) reads a Long. A null or Double default falls to else and is returned
        // without reading storage.
        @Suppress("UNCHECKED_CAST")
        return when (defaultValue) {
            is String -> getString(key, defaultValue as String) as T
            is Int -> getInt(key, defaultValue as Int) as T
            is Long -> getLong(key, defaultValue as Long) as T
            is Float -> getFloat(key, defaultValue as Float) as T
            is Boolean -> getBoolean(key, defaultValue as Boolean) as T
            is Set<*> -> getStringSet(key, defaultValue as Set<String>) as T
            else -> {
                Logger.logInfo("$TAG=>getData - 不支持的数据类型: ${defaultValue?.let { it::class.simpleName } ?: "null"}")
                defaultValue
            }
        }
    }

    /**
     * Safe get method that runs the given reader and falls back to the default value on exceptions
     */
    fun <T> safeGet(key: String, defaultValue: T, block: (SharedPreferences, String, T) -> T): T {
        // Useful when a key may hold a different type from the one the reader expects. For
        // example, getInt on a key saved as a String throws ClassCastException, which is caught
        // here and replaced by the default.
        return try {
            block(sp, key, defaultValue)
        } catch (e: Exception) {
            Logger.logInfo("$TAG=>safeGet - 获取键 '$key' 时发生异常: ${e.message}")
            defaultValue
        }
    }
}
