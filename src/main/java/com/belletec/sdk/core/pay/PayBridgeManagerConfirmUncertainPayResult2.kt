/*
 * Timeout action for a payment whose result is uncertain. It races the verification handler on the
 * shared settled flag.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.utils.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 超时调度：与主流程共享 [settled]，保证与验单终态二选一；CAS 成功则记日志并走取消语义。
 */
internal class PayBridgeManagerConfirmUncertainPayResult2(
    private val settled: AtomicBoolean,
    private val settleByCancel: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Whichever side first flips settled from false to true wins. A later caller returns here
        // without doing anything.
        if (!settled.compareAndSet(false, true)) {
            return
        }
        Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 验单超时 3000ms，按取消处理")
        settleByCancel.invoke()
    }

}
