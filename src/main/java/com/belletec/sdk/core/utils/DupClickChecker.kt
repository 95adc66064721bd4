/*
 * Reports whether a click on a given key comes within one second of the previous click on that
 * same key, keeping a separate timestamp for each key.
 */
package com.belletec.sdk.core.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object DupClickChecker {

    /**
     * 最快点击间隔时间
     */
    private const val FAST_CLICK_DELAY_TIME = 1000

    /**
     * 最后一次（全局）点击时间
     */
    private var lastClickTime: Long = 0

    /**
     * 最后一次各类型点击时间
     */
    private val lastClickTimeMap = ConcurrentHashMap<Any, AtomicLong>()

    /**
     * 重复点击判断
     */
    fun isDupClick(key: Any): Boolean {
        val currentTime = System.currentTimeMillis()
        // The first click on a key starts from 0, so it never counts as a duplicate.
        val lastTime = lastClickTimeMap.getOrPut(key) { AtomicLong(0) }
        // The time is stored even for duplicate clicks, so rapid repeated clicks keep extending
        // the blocked window.
        val oldTime = lastTime.getAndSet(currentTime)
        return currentTime - oldTime < FAST_CLICK_DELAY_TIME
    }
}
