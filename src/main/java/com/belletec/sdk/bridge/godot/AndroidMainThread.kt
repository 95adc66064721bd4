/*
 * Runs blocks on the Android main thread, inline when already there, otherwise queued through a
 * main-looper Handler created on first use.
 */
package com.belletec.sdk.bridge.godot

import android.os.Handler
import android.os.Looper

/**
 * Android 端 [GodotMainThread]：通过主线程 [Handler] post 回主线程。
 *
 * 当前已在主线程时直接执行，避免不必要的异步跳转。
 */
class AndroidMainThread : GodotMainThread {

    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    override fun post(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post { block() }
        }
    }
}
