/*
 * Handles one method; its return value is the synchronous reply passed straight back from invoke.
 */
package com.belletec.sdk.bridge.godot

/**
 * 桥接方法处理器：处理单个 Godot method。
 *
 * [handle] 返回同步响应 JSON 字符串；异步结果经 [GodotEventQueue] 写回队列。
 */
fun interface GodotMethodHandler {
    fun handle(call: GodotCall): String
}
