/*
 * Broadcasts login lifecycle events to the ILoginObserver instances held by BaseObservable. Every
 * notify method logs first, then launches a fresh coroutine on the main dispatcher, so observers
 * run on the main thread only after the notify call has already returned. The verify-success and
 * logout events also have overloads that take a completion callback; their no-callback versions
 * pass an empty lambda.
 */
package com.belletec.sdk.core.login.observer

import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.observer.BaseObservable
import com.belletec.sdk.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 登录事件被观察类
 *
 * 用于在不同模块间传递登录事件，不同模块可以在初始化时添加观察者时通过回调监听登录事件
 */
object LoginObservable : BaseObservable<ILoginObserver>(
    "LoginObservable"
) {

    // ---- Public API ----

    /**
     * 通知所有观察者登录开始
     */
    fun notifyLoginStarted() {
        Logger.logInfo("LoginObservable=>notifyLoginStarted")

        // A new scope is built per call and not kept, so nothing here can cancel or await the
        // launched job, and the caller never sees an observer's exception.
        CoroutineScope(Dispatchers.Main).launch {
            notifyEach { it.onLoginStarted() }
        }
    }

    /**
     * 通知所有观察者登录成功
     *
     * @param loginResultModel 登录结果模型
     */
    fun notifyLoginSuccess(loginResultModel: LoginResultModel) {
        Logger.logInfo("LoginObservable=>notifyLoginSuccess")

        CoroutineScope(Dispatchers.Main).launch {
            notifyEach { it.onLoginSuccess(loginResultModel) }
        }
    }

    /**
     * 通知所有观察者登录成功，角色为封禁状态
     *
     * @param verifyLimitResult 登录成功封禁角色数据模型
     */
    fun notifyVerifySuccess(verifyLimitResult: VerifyLimitResult) {
        // The empty lambda lets both entry points share a single delivery path.
        notifyVerifySuccess(verifyLimitResult) { }
    }

    /**
     * Use this overload when later work must wait until every observer has been notified, since
     * the function itself returns before delivery.
     */
    fun notifyVerifySuccess(verifyLimitResult: VerifyLimitResult, onComplete: () -> Unit) {
        Logger.logInfo("LoginObservable=>notifyVerifySuccess")

        CoroutineScope(Dispatchers.Main).launch {
            try {
                notifyEachSafely { it.onLoginVerifySuccess(verifyLimitResult) }
            } finally {
                // Placed in finally so onComplete still runs on the main thread if notifying
                // throws.
                onComplete.invoke()
            }
        }
    }

    /**
     * 通知所有观察者登录失败
     *
     * @param code 错误码
     * @param message 错误消息
     */
    fun notifyLoginFailed(code: Int, message: String) {
        Logger.logInfo("LoginObservable=>notifyLoginFailed - code:$code, message:$message")

        CoroutineScope(Dispatchers.Main).launch {
            notifyEach { it.onLoginFailed(code, message) }
        }
    }

    /**
     * 通知所有观察者登录取消
     */
    fun notifyLoginCancelled() {
        Logger.logInfo("LoginObservable=>notifyLoginCancelled")

        CoroutineScope(Dispatchers.Main).launch {
            notifyEach { it.onLoginCancelled() }
        }
    }

    /**
     * 通知所有观察者注销
     */
    fun notifyLogout() {
        notifyLogout { }
    }

    fun notifyLogout(onComplete: () -> Unit) {
        Logger.logInfo("LoginObservable=>notifyLogout")

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The completion callback follows, even when no observers are registered.
                notifyEachSafely { it.onLogout() }
            } finally {
                onComplete.invoke()
            }
        }
    }
}
