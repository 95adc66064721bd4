/*
 * Collects async results and pushed events as JSON objects from any thread, and drain hands them
 * to GDScript as one array in insertion order. Payload strings pass through toElement so text that
 * is already JSON is nested as a value instead of being escaped into a string; error payloads are
 * then normalized by toError into an object carrying a code.
 */
package com.belletec.sdk.bridge.godot

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Godot 事件队列：桥接层统一的「结果 + 事件」上行通道。
 *
 * **线程模型**：入队可发生在任意线程；队列基于 [ConcurrentLinkedQueue]，
 * [drain] 取出后在调用线程内组装 JSON 数组，无需额外加锁。
 */
class GodotEventQueue {

    private val items = ConcurrentLinkedQueue<JsonObject>()

    /** 异步调用结果：写入 response 项（成功带 payload，失败带 error）；requestId 为空时忽略。 */
    fun response(requestId: String, success: Boolean, payload: String) {
        if (requestId.isEmpty()) return
        items.add(
            JsonObject().apply {
                addProperty("type", "response")
                addProperty("request_id", requestId)
                addProperty("success", success)
                if (success) {
                    add("payload", toElement(payload))
                } else {
                    add("error", toError(payload))
                }
            }
        )
    }

    /** 异步调用失败：写入 error 响应。 */
    fun failure(requestId: String, code: Int, message: String) {
        // The error object is serialized here and re-parsed by toError, which keeps it as is
        // because it has a code.
        response(requestId, false, JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
        }.toString())
    }

    /** 主动推送事件（无 request_id）。 */
    fun event(key: String, payload: String) {
        items.add(
            JsonObject().apply {
                addProperty("type", "event")
                addProperty("key", key)
                add("payload", toElement(payload))
            }
        )
    }

    /** 取出并清空全部待处理项（无事件返回 "[]"）。 */
    fun drain(): String {
        val array = JsonArray()
        while (true) {
            // poll returns null once empty, ending the loop; items added by another thread during
            // the loop land in this array or the next drain.
            array.add(items.poll() ?: break)
        }
        return array.toString()
    }

    companion object {
        /** 数值形态：-?(0|[1-9]\d*)(\.\d+)?([eE][+-]?\d+)? */
        private val NUMBER = Regex("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")

        /**
         * 宽松解析：形似 JSON 的文本（对象/数组/布尔/null/带引号字符串/数值）解析为 JSON 值，避免被重复转义；
         * 其余按纯字符串保留原文本（`-` `NaN` 等非法 JSON 均不误判数值）；
         * 解析失败保底按字符串。
         */
        internal fun toElement(raw: String): JsonElement {
            val trimmed = raw.trim()
            val looksJson = trimmed.startsWith("{") || trimmed.startsWith("[") ||
                    trimmed == "true" || trimmed == "false" || trimmed == "null" ||
                    (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length >= 2) ||
                    NUMBER.matches(trimmed)
            // The return inside runCatching exits toElement with the parsed value; a parse failure
            // such as "{bad" falls through to a string primitive of the untrimmed raw text.
            if (looksJson) runCatching { return JsonParser.parseString(trimmed) }
            return JsonPrimitive(raw)
        }
    }

    /** error 字段规范：payload 已是含 code 的 JSON 对象则原样使用，否则包成 -1/原文。 */
    private fun toError(payload: String): JsonObject {
        val element = toElement(payload)
        // e.g. "timeout" becomes {code:-1,message:"timeout"}; a JSON array payload is not a
        // primitive, so its message falls back to the original text.
        if (element.isJsonObject && element.asJsonObject.has("code")) {
            return element.asJsonObject
        }
        return JsonObject().apply {
            addProperty("code", -1)
            addProperty("message", if (element.isJsonPrimitive) element.asString else payload)
        }
    }
}
