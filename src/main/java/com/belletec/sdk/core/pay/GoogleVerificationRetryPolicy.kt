/*
 * Gives jittered retry delays by attempt index and tells which response codes may be retried.
 */
package com.belletec.sdk.core.pay

import kotlin.collections.getOrNull
import kotlin.ranges.coerceIn

class GoogleVerificationRetryPolicy(
    private val retryDelaysMs: LongArray = longArrayOf(5_000, 10_000, 20_000),
    val cooldownMs: Long = 5 * 60 * 1_000
) {
    /**
     * An index past the table yields null. Jitter spans 80 to 120 percent of the base, so index 1
     * with fraction 1.0 gives 12000 ms.
     */
    fun delayForRetry(index: Int, randomFraction: Double): Long? =
        retryDelaysMs.getOrNull(index)?.let { base ->
            (base * (0.8 + 0.4 * randomFraction.coerceIn(0.0, 1.0))).toLong()
        }

    fun isRetryable(code: Int): Boolean {
        return code == -2100 ||
            code == -1 ||
            code == 408 ||
            code == 425 || code == 429 || code in 500..599
    }
}
