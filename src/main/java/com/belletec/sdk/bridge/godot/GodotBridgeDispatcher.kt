/*
 * Routes parsed calls to handlers looked up by method name and returns the handler's string
 * unchanged as the synchronous answer. Any Throwable from a handler is caught; for async calls it
 * becomes a failure entry with code -1 in the queue, so GDScript still receives an answer for that
 * request_id through poll.
 */
package com.belletec.sdk.bridge.godot

import com.belletec.sdk.core.utils.Logger

/**
 * Godot 桥接方法分发器。
 *
 * 方法注册表：`method -> GodotMethodHandler`，由各资源组在插件初始化时注册。
 * [dispatch] 负责：解析 JSON、查表、捕获 Native 异常（异步调用转错误响应）、返回同步结果。
 */
class GodotBridgeDispatcher(private val queue: GodotEventQueue) {

    private val handlers = HashMap<String, GodotMethodHandler>()

    /** 注册单个方法。 */
    fun register(method: String, handler: GodotMethodHandler) {
        handlers[method] = handler
    }

    /** 批量注册某资源组提供的方法表。 */
    fun register(group: GodotHandlerGroup) {
        group.methods().forEach { (method, handler) -> register(method, handler) }
    }

    /**
     * 分发入口（由 FunnyGodotPlugin @UsedByGodot 调用）。
     *
     * @param json 调用请求
     * @return 处理器返回的响应；非法调用、未知方法或执行异常时返回空 JSON 对象 `{}`
     */
    fun dispatch(json: String): String {
        val call = GodotCall.parse(json)
        // Malformed JSON or a missing method returns "{}" and enqueues nothing, even when a
        // request_id was sent.
        if (call == null) {
            log("GodotBridgeDispatcher=>dispatch - 非法调用 JSON 或缺少 method")
            return EMPTY_JSON
        }
        val handler = handlers[call.method]
        // Unknown methods also answer "{}" with no queue entry, e.g. method "Foo.bar" with
        // request_id "7" gets no response through poll.
        if (handler == null) {
            log("GodotBridgeDispatcher=>dispatch - 不存在 ${call.method} 桥接方法")
            return EMPTY_JSON
        }
        return try {
            handler.handle(call)
        } catch (t: Throwable) {
            // Native 异常兜底：异步调用包成错误响应，不向 Godot 抛异常
            log("GodotBridgeDispatcher=>dispatch - ${call.method} 执行异常: ${t.message}")
            if (call.isAsync) {
                queue.failure(
                    call.requestId,
                    -1,
                    t.message ?: "Native 执行异常"
                )
            }
            EMPTY_JSON
        }
    }

    /** 日志输出失败时静默，不影响分发。 */
    private fun log(message: String) = runCatching { Logger.logWarn(message) }

    companion object {
        private const val TAG = "GodotBridgeDispatcher"
        /** 非法调用、未知方法或执行异常时的空响应。 */
        const val EMPTY_JSON = "{}"
    }
}
