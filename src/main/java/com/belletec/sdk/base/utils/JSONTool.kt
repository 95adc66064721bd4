/*
 * Wraps Gson to serialize objects and to parse JSON into typed objects, string maps, loose maps
 * and string lists, turning parse exceptions into null or empty results.
 */
package com.belletec.sdk.base.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JSONTool {
    val gson: Gson = Gson()

    fun <D : Any> toJson(obj: D?): String {
        // A null object yields an empty string.
        return obj?.let { gson.toJson(it).ifEmpty { "" } } ?: ""
    }

    fun <T> fromJson(json: String, classOfT: Class<T>?): T? {
        classOfT?.let {
            try {
                // Uses a new Gson instance rather than the shared one. A null class skips parsing
                // and returns null.
                return Gson().fromJson(json, it)
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    fun jsonToMapString(jsonString: String): HashMap<String, String> {
        try {
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            return gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            // A malformed JSON string yields an empty map rather than an exception.
            return hashMapOf()
        }
    }

    /**
     * 自定义map 可传任何参数
     */
    fun jsonToMapAny(jsonString: String): HashMap<String, Any> {
        try {
            val type = object : TypeToken<HashMap<String, Any>>() {}.type
            // With Any values, Gson reads JSON numbers as Double; for example, {"a":1} yields a
            // value of 1.0.
            return gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            return hashMapOf()
        }
    }

    fun stringToList(jsonString: String): List<String> {
        return try {
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            emptyList()
        }
    }
}
