/*
 * Sends periodic online-heartbeat reports for a logged-in user in the mainland environment.
 * startRequest checks the region and the login state, and stops the shared countdown if either
 * check fails. Otherwise it restarts the countdown so that its completion callback posts a
 * heartbeat request whose result is only logged. stopRequest halts the countdown, and calling
 * startRequest again restarts it.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.network.request.PostHeartbeatRequest
import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.Logger

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object HeartbeatManager {
    private const val TAG = "HeartbeatManager"

    /**
     * Main.immediate keeps the countdown callbacks on the main thread, and the SupervisorJob stops
     * one failed child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val countDownUtil = CountDownUtil(scope)

    /**
     * 开始上报用户在线心跳
     */
    fun startRequest() {
        if (!GlobalManager.isMainLand()) {
            Logger.logInfo("$TAG=>startRequest - 海外环境不上报用户在线心跳")
            countDownUtil.stop()
            return
        }

        if (!AccountManager.isLogin()) {
            Logger.logInfo("$TAG=>startRequest - 当前用户未登录，不上报用户在线心跳")
            countDownUtil.stop()
            return
        }

        Logger.logInfo("$TAG=>startRequest - 开始心跳倒计时")

        // If the timer still holds a value above zero from an earlier start, a heartbeat is posted
        // right away rather than waiting through the new countdown of 120.
        if (countDownUtil.countdown > 0) {
            this.postHeartbeatMessage()
        }

        // 发起心跳倒计时
        countDownUtil.startCountdown(
            120,
            true,
            { _: Int ->
            },
            { _: Boolean ->
                postHeartbeatMessage()
            }
        )
    }

    private fun postHeartbeatMessage() {
        Logger.logInfo("$TAG=>postHeartbeatMessage - 开始上报心跳数据")

        RequestHttpManager.request(PostHeartbeatRequest(), object : IHttpListener {
            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>postHeartbeatMessage - 上报成功")
            }

            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>postHeartbeatMessage - 上报心跳失败 - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}")
            }
        })
    }

    fun stopRequest() {
        countDownUtil.stop()
    }
}
