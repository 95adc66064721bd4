/*
 * Posts a block to the main thread; callers may invoke post from any thread.
 */
package com.belletec.sdk.bridge.godot

/**
 * 主线程派发抽象：Handler 通过此接口把任务派发到主线程执行，入队可在任意线程。
 */
interface GodotMainThread {
    fun post(block: () -> Unit)
}
