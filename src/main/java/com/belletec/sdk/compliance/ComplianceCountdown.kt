/*
 * Runs one shared per-second countdown that notifies the Unity listener once when five minutes or
 * less remain and again when time runs out. Each updateCountdown call cancels the running job
 * before starting a new one, so only the latest timer reports. Ticks keep leftTimeSec current for
 * getCountdown.
 */
package com.belletec.sdk.compliance

import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class ComplianceCountdown {
    private var countdownJob: Job? = null
    private var leftTimeSec = 0

    private var isWarned = false

    companion object {

        /**
         * Warning threshold in seconds, 300.
         */
        private const val WARNING_TIME = 5 * 60

        val instance: ComplianceCountdown by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ComplianceCountdown()
        }
    }

    //倒计时，单位：秒
    // 触发警告或超时时的回调，仅用于测试用例
    fun updateCountdown(seconds: Int, sampleTestCallback: ((timeOut: Boolean) -> Unit)? = null) {
        // A cancelled flow completes with a non-null cause, so the old job's onEnd never posts a
        // stale time-up.
        countdownJob?.cancel()
        leftTimeSec = seconds
        if (seconds == 0) {
            // 剩余时间为 0，立即通知超时
            FunnyUnityListenerManager.postComplianceTimeUp()

            sampleTestCallback?.invoke(true)

            return
        }

        // Negative input starts no timer and leaves leftTimeSec negative.
        if (seconds < 0) return

        countdownJob = countdownCoroutine(
            duration = seconds,
            scope = CoroutineScope(Dispatchers.IO),
            onTick = {
                leftTimeSec = it
                if (leftTimeSec <= WARNING_TIME && !isWarned) {
                    // The flag outlives restarts until resetWarning; starting at 310 warns on the
                    // tick reporting 300, starting at 200 warns on the first tick.
                    isWarned = true
                    FunnyUnityListenerManager.postComplianceTimeLeft(leftTimeSec)

                    sampleTestCallback?.invoke(false)
                }
            },
            onEnd = {
                leftTimeSec = 0

                // 倒计时结束，通知超时
                FunnyUnityListenerManager.postComplianceTimeUp()

                sampleTestCallback?.invoke(true)
            }
        )
    }

    fun resetWarning() {
        isWarned = false
    }

    fun getCountdown() = leftTimeSec

    /**
     * 倒计时函数
     * @param duration 总时长，单位：秒
     * @param interval 回调间隔(单位 秒)
     * @param scope CoroutineScope context
     * @param onTick 倒计时回调，主线程
     * @param onStart 开始回调
     * @param onEnd 完成回调
     * @return Job
     */
    private fun countdownCoroutine(
        duration: Int,
        interval: Int = 1,
        scope: CoroutineScope,
        onTick: (Int) -> Unit,
        onStart: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ): Job {
        require(duration > 0 && interval > 0) { "duration or interval can not less than 0" }

        return flow<Int> {
            // Emits duration down to 0 inclusive with a one-second delay after each, so 3 yields
            // 3, 2, 1, 0 and ends about four seconds later.
            for (i in duration downTo 0 step interval) {
                emit(i)
                delay((interval * 1000).toLong())
            }
        }.onEach { onTick(it) }
            .onStart { onStart?.invoke() }
            .onCompletion { if (it == null) onEnd?.invoke() }
            .flowOn(Dispatchers.Main)
            .launchIn(scope)
    }
}
