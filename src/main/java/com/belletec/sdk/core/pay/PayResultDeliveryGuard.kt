/*
 * Tracks one order through an atomic state of init, verify claimed and settled. A claim can only
 * leave init, while delivery settles from either earlier state, so each succeeds at most once.
 */
package com.belletec.sdk.core.pay

import java.util.concurrent.atomic.AtomicInteger

/**
 * 单次支付订单结果的交付与验单抢占。
 *
 * 用 CAS 保证用户回调只触发一次，并在验单阶段用 [tryClaimVerify] 避免重复请求。
 */
class PayResultDeliveryGuard {

    private val state = AtomicInteger(STATE_INIT)

    val hasSettled: Boolean
        get() = state.get() == STATE_SETTLED

    val hasVerifyClaimed: Boolean
        get() = state.get() == STATE_VERIFY_CLAIMED

    /**
     * 验单前占坑；已进入验单或已成功交付则返回 false，调用方应跳过。
     */
    fun tryClaimVerify(): Boolean {
        return state.compareAndSet(STATE_INIT, STATE_VERIFY_CLAIMED)
    }

    /**
     * 仅允许成功交付用户回调一次；重复调用返回 false（已取消/已回调等）。
     */
    fun tryDeliver(): Boolean {
        while (true) {
            val current = state.get()
            if (current == STATE_SETTLED) {
                return false
            }
            // Retries if another thread changed the state after the read. For example, from 1 a
            // call settles and returns true, and a later call sees 2 and returns false.
            if (state.compareAndSet(current, STATE_SETTLED)) {
                return true
            }
        }
    }

    private companion object {
        const val STATE_INIT = 0
        const val STATE_VERIFY_CLAIMED = 1
        const val STATE_SETTLED = 2
    }
}
