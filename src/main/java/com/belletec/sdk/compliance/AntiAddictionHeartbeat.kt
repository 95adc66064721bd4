/*
 * Keeps one process-wide countdown on the main dispatcher and calls a registered listener when it
 * ends. The started flag makes startHeartbeat a no-op until stopHeartbeat clears it.
 * restartHeartbeat stops the countdown, stores the new duration and starts again. Set the listener
 * before starting, since a null listener makes the end of the countdown do nothing.
 */
package com.belletec.sdk.compliance

import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.LazyThreadSafetyMode

class AntiAddictionHeartbeat {

    companion object {
        private const val TAG = "AntiAddictionHeartbeat"

        val instance: AntiAddictionHeartbeat by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AntiAddictionHeartbeat()
        }
    }

    private var onHeartbeat: (() -> Unit)? = null

    private var started: Boolean = false

    // 在主线程作用域上运行的倒计时
    private val countDownUtil = CountDownUtil(CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))

    /**
     * The duration in seconds defaults to 120. Only restartHeartbeat changes it, and the new value
     * is kept for later starts.
     */
    private var seconds: Int = 120

    /**
     * 开始一次心跳倒计时
     */
    fun startHeartbeat() {
        if (started) return
        Logger.logInfo("startRequest - 开始心跳倒计时", TAG)
        // If the countdown still reports time left when starting, the listener fires once right
        // away, before the new countdown begins.
        if (countDownUtil.countdown > 0) {
            onHeartbeat?.invoke()
        }
        countDownUtil.startCountdown(seconds, true, {}, {
            onHeartbeat?.invoke()
        })
        // The flag is set only after the countdown is scheduled. Until stopHeartbeat resets it,
        // repeated starts are ignored.
        started = true
    }

    /**
     * 设置心跳倒计时结束监听
     */
    fun setHeartbeatListener(onHeartbeat: () -> Unit) {
        this.onHeartbeat = onHeartbeat
    }

    /**
     * 以新的时长重新开始心跳倒计时
     */
    fun restartHeartbeat(seconds: Int = 120) {
        stopHeartbeat()
        this.seconds = seconds
        startHeartbeat()
    }

    /**
     * 停止心跳倒计时
     */
    fun stopHeartbeat() {
        countDownUtil.stop()
        started = false
    }
}
