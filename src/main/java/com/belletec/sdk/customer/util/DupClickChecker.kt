/*
 * Keeps one process-wide last-call time; a call within 1000 ms of the previous call counts as a
 * duplicate.
 */
package com.belletec.sdk.customer.util

object DupClickChecker {

    private const val FAST_CLICK_DELAY_TIME = 1000
    private var lastClickTime: Long = 0L

    fun isDupClick(): Boolean {
        val time = System.currentTimeMillis()
        val isDup = time - lastClickTime < FAST_CLICK_DELAY_TIME
        // Updated even on a duplicate, so calls at 0, 600 and 1500 ms report false, true, true.
        lastClickTime = time
        return isDup
    }
}
