/*
 * Runs a countdown in seconds as a coroutine in the scope the caller supplies, calling onTick once
 * a second and onEnd when the count reaches zero. Only one countdown runs at a time: a new start
 * first stops the old job. countdownJob and leftTimeSec are shared state, and the finally block
 * clears them only when its own job is still the current one.
 */
package com.belletec.sdk.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CountDownUtil(private val scope: CoroutineScope) {

    /**
     * The running countdown, or null when none is running.
     */
    private var countdownJob: Job? = null
    /**
     * Seconds left, read through countdown; it is 0 when idle.
     */
    private var leftTimeSec = 0

    /**
     * 开始倒计时。
     *
     * @param seconds 初始秒数
     * @param repeat true：循环倒计时；false：一次性倒计时
     * @param onTick 每秒回调剩余时间
     * @param onEnd 倒计时结束回调。一次性倒计时只回调一次；
     *              循环倒计时每轮回调，并在归零后继续下一轮。
     */
    fun startCountdown(
        seconds: Int,
        repeat: Boolean,
        onTick: ((Int) -> Unit)? = null,
        onEnd: ((Boolean) -> Unit)? = null,
    ) {
        require(seconds >= 0) { "seconds must be greater than or equal to 0" }
        // A repeating countdown from 0 would loop forever without a delay, so it is rejected.
        require(!repeat || seconds > 0) { "repeating countdown requires seconds greater than 0" }

        stop()
        leftTimeSec = seconds

        // Zero seconds reports 0 and onEnd right away on the calling thread, with no coroutine.
        if (seconds == 0) {
            onTick?.invoke(0)
            onEnd?.invoke(true)
            return
        }

        lateinit var newJob: Job
        // Started lazily so that countdownJob is set before the body can run, which makes the
        // identity check in finally reliable.
        newJob = scope.launch(start = CoroutineStart.LAZY) {
            try {
                while (true) {
                    // Example with seconds 3: ticks 3, 2 and 1 come one second apart, then 0 and
                    // onEnd(true); with repeat set, the count starts again at 3.
                    var currentSecond = seconds
                    while (currentSecond > 0) {
                        leftTimeSec = currentSecond
                        onTick?.invoke(currentSecond)
                        delay(1000L)
                        currentSecond--
                    }
                    leftTimeSec = 0
                    onTick?.invoke(0)
                    // onEnd is always called with true; a cancelled countdown ends in delay and
                    // never reaches this call.
                    onEnd?.invoke(true)
                    if (!repeat || !currentCoroutineContext().isActive) break
                }
            } finally {
                // Only clear state if no newer countdown has replaced this one
                if (countdownJob === newJob) {
                    countdownJob = null
                    leftTimeSec = 0
                }
            }
        }
        countdownJob = newJob
        newJob.start()
    }

    /**
     * 更新倒计时。旧任务会先取消再重新开始。
     *
     * @param seconds 初始秒数
     * @param onTick 每秒回调剩余时间
     * @param onEnd 倒计时结束回调
     */
    fun updateCountdown(
        seconds: Int,
        onTick: ((Int) -> Unit)? = null,
        onEnd: ((Boolean) -> Unit)? = null,
    ) = startCountdown(seconds, false, onTick, onEnd)

    /**
     * 当前剩余秒数。
     *
     * @return 当前剩余秒数；未开始或已结束时为 0。
     */
    val countdown: Int
        get() = leftTimeSec

    /**
     * 停止倒计时并取消内部任务。
     */
    fun stop() {
        // Cancelling also runs the job's finally block, which finds countdownJob already changed
        // and leaves it alone.
        countdownJob?.cancel()
        countdownJob = null
        leftTimeSec = 0
    }
}
