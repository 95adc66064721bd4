/*
 * Reads typed values from the parameters object; the scalar readers return null for absent keys,
 * JSON null, arrays, objects or text that cannot be converted.
 */
package com.belletec.sdk.bridge.godot

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * 桥接参数的安全取值包装。
 *
 * 参数由 Godot 端序列化而来，可能缺字段或类型不匹配；
 * 本类型统一「缺省返回 null，由调用方决定默认值」，避免插件崩溃。
 */
class GodotParams(private val obj: JsonObject) {

    /**
     * False for a key explicitly set to JSON null, unlike a plain presence check.
     */
    fun has(key: String): Boolean = obj.has(key) && !obj.get(key).isJsonNull

    /**
     * Numbers and booleans are returned as their text, e.g. 5 becomes "5".
     */
    fun string(key: String): String? = primitive(key)?.asString

    fun int(key: String): Int? {
        val p = primitive(key) ?: return null
        return when {
            // Numbers go through Double, so 3.9 gives 3 and values beyond Int range saturate at
            // Int.MAX_VALUE or Int.MIN_VALUE; numeric strings such as " 12 " are trimmed and
            // parsed the same way.
            p.isNumber -> p.asDouble.toInt()
            p.isString -> p.asString.trim().toDoubleOrNull()?.toInt()
            else -> null
        }
    }

    fun long(key: String): Long? {
        val p = primitive(key) ?: return null
        return when {
            p.isNumber -> p.asDouble.toLong()
            p.isString -> p.asString.trim().toDoubleOrNull()?.toLong()
            else -> null
        }
    }

    fun double(key: String): Double? {
        val p = primitive(key) ?: return null
        return when {
            p.isNumber -> p.asDouble
            p.isString -> p.asString.trim().toDoubleOrNull()
            else -> null
        }
    }

    fun bool(key: String): Boolean? {
        val p = primitive(key) ?: return null
        return when {
            p.isBoolean -> p.asBoolean
            // Only the exact lowercase strings "true" or "false" convert; "TRUE" or "1" give null.
            p.isString -> p.asString.trim().toBooleanStrictOrNull()
            else -> null
        }
    }

    /** @return 对应字段值；不存在或为 JSON null 返回 null */
    fun element(key: String): JsonElement? {
        val e = obj.get(key)
        return if (e == null || e.isJsonNull) null else e
    }

    /** 取子对象为 JSON 字符串；不是对象时返回 null。 */
    fun objectJson(key: String): String? {
        val e = element(key)
        return if (e != null && e.isJsonObject) e.toString() else null
    }

    /** @return 参数对象的 JSON 字符串。 */
    fun json(): String = obj.toString()

    private fun primitive(key: String) = obj.get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
}
