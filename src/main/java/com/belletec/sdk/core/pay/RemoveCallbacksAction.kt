/*
 * Removes one pending runnable from the given handler; if it has already run, invoking this has no
 * effect.
 */
package com.belletec.sdk.core.pay

import android.os.Handler

/**
 * 取消通过 Handler 延迟投递但尚未执行的任务。
 */
internal class RemoveCallbacksAction(
    private val handler: Handler,
    private val runnable: Runnable
) : () -> Unit {
    override fun invoke() {
        handler.removeCallbacks(runnable)
    }
}
