/*
 * Wraps one shared Gson instance for turning objects into JSON and parsing JSON into objects, maps
 * and lists. The parse helpers swallow errors and return null or an empty collection, so callers
 * cannot tell bad input from empty data; mergeJson is the exception and throws.
 */
package com.belletec.sdk.core.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object JSONTool {
    @JvmField
    val gson: Gson = Gson()

    /**
     * 获取Gson实例
     * 用于其他地方需要使用Gson的场景
     */
    fun getGson(): Gson = gson
    /**
     * 将对象序列化为JSON字符串
     * @param obj 需要序列化的对象
     * @return JSON字符串，如果obj为null则返回空字符串
     */
    fun toJson(obj: Any?): String {
        return obj?.let { gson.toJson(it) } ?: ""
    }

    /**
     * 将JSON字符串反序列化为指定类型的对象
     * @param json JSON字符串
     * @param classOfT 目标类型的Class对象
     * @return 反序列化后的对象，如果解析失败则返回null
     */
    fun <T> fromJson(json: String, classOfT: Class<T>): T? {
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reaches Gson through the public getGson because a public inline function cannot touch the
     * private field.
     */
    inline fun <reified T: Any> fromJson2(json: String): T? {
        return try {
            getGson().fromJson(json, T::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /** 将 JSON 字符串转换为 HashMap<String, String> */
    fun jsonToMapString(jsonString: String): HashMap<String, String> {
        return try {
            // The anonymous TypeToken subclass keeps the generic map type that erasure would
            // otherwise lose.
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            hashMapOf()
        }
    }

    /** 将 JSON 字符串转换为 HashMap<String, Any> */
    fun jsonToMapAny(jsonString: String): HashMap<String, Any> {
        return try {
            // Gson parses untyped numbers as Double here, so {"n":1} yields 1.0.
            val type = object : TypeToken<HashMap<String, Any>>() {}.type
            gson.fromJson(jsonString, type)
        } catch (e: Exception) {
            hashMapOf()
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

    fun mergeJson(json1: String, json2: String): String {
        // Both inputs must be JSON objects; malformed or non-object text throws. Keys in json2
        // replace those in json1, e.g. {"a":1,"b":2} and {"b":3} give {"a":1,"b":3}.
        val jsonObject1 = JsonParser.parseString(json1).asJsonObject
        val jsonObject2 = JsonParser.parseString(json2).asJsonObject

        for ((key, value) in jsonObject2.entrySet()) {
            jsonObject1.add(key, value)
        }

        return jsonObject1.toString()
    }

    /**
     * 解析JSON字符串为可修改的列表对象
     * @param jsonString JSON字符串
     * @return 可修改的对象列表，解析失败返回空列表
     */
    inline fun <reified T> jsonToMutableList(jsonString: String): MutableList<T> {
        return try {
            val type = object : TypeToken<MutableList<T>>() {}.type
            // Because T is reified, the token carries the caller's element type; a null result
            // from Gson, as for empty input, becomes a new empty list.
            getGson().fromJson<MutableList<T>>(jsonString, type) ?: mutableListOf()
        } catch (e: Exception) {
            Logger.logError("JSONTool=>jsonToMutableList - 解析失败: ${e.message}")
            mutableListOf()
        }
    }

    inline fun  <reified T> jsonToList(jsonString: String): List<T> {
        return try {
            val type = object : TypeToken<List<T>>() {}.type
            getGson().fromJson<List<T>>(jsonString, type) ?: emptyList()
        } catch (e: Exception) {
            Logger.logError("JSONTool=>jsonToList - 解析失败: ${e.message}")
            emptyList()
        }
    }
}
