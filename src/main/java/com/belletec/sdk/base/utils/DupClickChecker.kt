/*
 * Reports whether a call arrives within one second of the previous call, using one shared
 * timestamp.
 */
package com.belletec.sdk.base.utils

/**
 * Desc: 点击防抖，每次点击默认阈值1s，超过阈值才能执行后续的指令
 */
object DupClickChecker {
    private const val FAST_CLICK_DELAY_TIME = 1000 //快速点击的间隔

    private var lastClickTime: Long = 0

    fun isDupClick(): Boolean {
        val curTime = System.currentTimeMillis()
        val isDup = (curTime - lastClickTime) < FAST_CLICK_DELAY_TIME
        // The timestamp is updated even on duplicates, so steady rapid tapping keeps being
        // rejected.
        lastClickTime = curTime
        return isDup
    }
}
