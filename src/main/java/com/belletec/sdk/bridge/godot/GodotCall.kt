/*
 * Parses one request string into method, parameters and request_id, treating an empty request_id
 * as a synchronous call.
 */
package com.belletec.sdk.bridge.godot

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 一条桥接调用的解析结果。
 *
 * @property method 方法名，如 `Global.login`
 * @property params 调用参数（`parameters` 对象，缺省为空对象）
 * @property requestId 异步回调标识；非空为异步（结果走事件队列），空为同步
 */
class GodotCall(val method: String, val params: GodotParams, val requestId: String) {

    val isAsync: Boolean get() = requestId.isNotEmpty()

    companion object {
        /** @return 解析成功返回 [GodotCall]；非法 JSON / 无 method 返回 null */
        fun parse(json: String): GodotCall? {
            val root = runCatching { JsonParser.parseString(json) }.getOrNull()
            if (root == null || !root.isJsonObject) return null
            val obj = root.asJsonObject
            // method must be a JSON primitive; a numeric value like 5 becomes "5", while an
            // object, array or absent key makes the parse fail.
            val method = stringOrNull(obj, "method").orEmpty()
            if (method.isEmpty()) return null
            val parameters = obj.get("parameters")?.takeIf { it.isJsonObject }?.asJsonObject
                ?: JsonObject()
            // A missing or non-primitive request_id becomes empty, so the call is synchronous;
            // parameters that are not an object fall back to an empty one.
            return GodotCall(method, GodotParams(parameters), stringOrNull(obj, "request_id").orEmpty())
        }

        private fun stringOrNull(obj: JsonObject, key: String): String? {
            val e = obj.get(key) ?: return null
            return if (e.isJsonPrimitive) e.asString else null
        }
    }
}
