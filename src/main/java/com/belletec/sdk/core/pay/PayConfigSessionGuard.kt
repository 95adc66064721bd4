/*
 * Issues generation-numbered tokens and treats one as stale once begin or invalidate bumps the
 * counter, or the current user differs.
 */
package com.belletec.sdk.core.pay

import java.util.concurrent.atomic.AtomicLong

class PayConfigSessionGuard {

    /**
     * Starts at 0, so the first token gets generation 1.
     */
    private val generation = AtomicLong(0)

    fun begin(userId: String): PayConfigRequestToken {
        return PayConfigRequestToken(generation.incrementAndGet(), userId)
    }

    fun invalidate() {
        generation.incrementAndGet()
    }

    fun isCurrent(token: PayConfigRequestToken, currentUserId: String): Boolean {
        return token.generation == generation.get() && token.userId == currentUserId
    }
}
