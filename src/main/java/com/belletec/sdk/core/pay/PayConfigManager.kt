/*
 * Periodically fetches the payment config for the logged-in user and keeps the enableSimulatePay
 * flag in step with it. startUpdateConfig takes a token from the session guard, waits a random
 * delay, requests once and then schedules repeated requests on the same countdown helper. Every
 * scheduled step and every HTTP callback first checks the token through isCurrent, so a later
 * start, a stop or a change of user makes older work do nothing. stopUpdateConfig invalidates the
 * token, stops the countdown and resets the flag.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.config.AppPayItemModel
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.pay.model.FunnyPayConfig
import com.belletec.sdk.core.pay.request.PostPayConfigRequest
import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object PayConfigManager {
    private const val TAG = "PayConfigManager"

    /**
     * Countdown callbacks run in a scope on the main dispatcher; the SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    private val countDownUtil = CountDownUtil(CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))
    private val sessionGuard = PayConfigSessionGuard()

    // 是否开启模拟支付
    var enableSimulatePay: Boolean = false

    // 启动支付配置更新
    fun startUpdateConfig() {
        val userId = AccountManager.getUserId()
        // With no logged-in user, any running schedule is torn down rather than left polling for a
        // previous user.
        if (userId.isEmpty()) {
            Logger.logInfo("$TAG=>startUpdateConfig - 当前用户未登录 - 不请求支付配置")
            stopUpdateConfig()
            return
        }

        // begin bumps the generation, so tokens from any earlier start stop being current at once.
        val token = sessionGuard.begin(userId)

        // Both ends are inclusive, so the first request comes 5 to 30 seconds after start.
        val initialDelay = (5..30).random()
        Logger.logInfo("$TAG=>startUpdateConfig - $initialDelay 秒后开始获取支付配置")

        countDownUtil.startCountdown(initialDelay, false) {
            if (!isCurrent(token)) {
                Logger.logInfo("$TAG=>startUpdateConfig - 忽略过期的初始配置任务")
                return@startCountdown
            }
            // One request is made right away and only then is the 300-second repeat scheduled with
            // the same token.
            requestConfig(token)
            repeatRequestConfig(token)
        }
    }

    // 重复请求支付配置
    fun repeatRequestConfig(token: PayConfigRequestToken) {
        if (!isCurrent(token)) {
            return
        }
        countDownUtil.startCountdown(300, true) {
            requestConfig(token)
        }
    }

    // 请求支付配置
    fun requestConfig(token: PayConfigRequestToken) {
        if (!isCurrent(token)) {
            Logger.logInfo("$TAG=>requestConfig - 登录会话已变化 - 不请求支付配置")
            return
        }

        val request = PostPayConfigRequest(token.userId)
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                // A response can arrive after a stop or a user change; it is dropped so it cannot
                // overwrite the flag for the new session.
                if (!isCurrent(token)) {
                    Logger.logInfo("$TAG=>requestConfig - 忽略过期的支付配置响应")
                    return
                }
                val payConfig = JSONTool.fromJson(response, FunnyPayConfig::class.java)
                // A response that does not parse, or that lacks the field, turns simulated pay
                // off.
                enableSimulatePay = payConfig?.simulateEnable ?: false

                Logger.logInfo("$TAG=>requestConfig - 支付配置已更新 - payConfig:$payConfig")
            }

            override fun onFailure(error: BaseServiceError, headers: HashMap<String, Any>) {
                if (!isCurrent(token)) {
                    Logger.logInfo("$TAG=>requestConfig - 忽略过期的支付配置失败回调")
                    return
                }
                Logger.logInfo("$TAG=>requestConfig - 获取支付配置失败 - code:${error.code}, message:${error.message}, traceId:${error.traceId}")
            }
        })
    }

    /**
     * Both the generation and the user must match: a token (3, "a") fails once the user becomes
     * "b", even without a new start.
     */
    fun isCurrent(token: PayConfigRequestToken): Boolean {
        return sessionGuard.isCurrent(token, AccountManager.getUserId())
    }

    // 停止支付配置更新
    fun stopUpdateConfig() {
        // The token is invalidated first, so requests already in flight see a stale token when
        // they return.
        sessionGuard.invalidate()
        countDownUtil.stop()
        enableSimulatePay = false
    }

    // 获取支付列表
    fun getPayItemList(): List<AppPayItemModel> {
        return AppConfigManager.getPayItemList()
    }
}
