/*
 * Runs delayed blocks on the main looper for payment code and hands back a cancel function; the
 * Handler is created lazily on the first schedule.
 */
package com.belletec.sdk.bridge.godot.handler

import android.os.Handler
import android.os.Looper

internal class MainLooperPaymentTimer : PaymentTimer {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun schedule(delayMs: Long, block: () -> Unit): () -> Unit {
        // Each call gets its own Runnable, so cancelling removes only this posting, and cancelling
        // after the block has run does nothing.
        val runnable = Runnable(block)
        handler.postDelayed(runnable, delayMs)
        // The returned function cancels the pending block
        return { handler.removeCallbacks(runnable) }
    }
}
