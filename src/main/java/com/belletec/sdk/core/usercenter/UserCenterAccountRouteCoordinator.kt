/*
 * Coordinates user-center account routes by wrapping two injected operations: a historical-account
 * switch and a logout cleanup. Both report back through callbacks. Each route call creates its own
 * AtomicBoolean, so whichever of the success callback, failure callback or synchronous exception
 * arrives first decides the outcome, and anything later is ignored. Broadcasts go out only when
 * isUserCenter() returns true. Each broadcast runs through invokeSafely, so a throwing listener is
 * logged and does not stop the route. Cleanup always finishes before any logout notification or
 * close.
 */
package com.belletec.sdk.core.usercenter

import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 个人中心账号路由协调器，负责历史账号切换与退出账号后的账号路由处理。
 *
 * 该类只协调回调顺序与异常降级，每个流程的成功/失败回调只会生效一次。
 */
internal class UserCenterAccountRouteCoordinator(
    private val isUserCenter: () -> Boolean,
    private val switchHistoricalAccount: (
        userId: String,
        onSuccess: (OAuth2Token, UserProfile) -> Unit,
        onFailure: (Int, String) -> Unit,
    ) -> Unit,
    private val performLogout: ((Boolean) -> Unit) -> Unit,
    private val notifyAccountSwitched: (OAuth2Token, UserProfile) -> Unit,
    private val notifyAccountSwitchFailed: (Int, String) -> Unit,
    private val notifyLogout: () -> Unit,
    private val notifySwitchOther: () -> Unit,
    private val logError: (String) -> Unit,
) {

    /**
     * 历史账号切换：原生切号成功时（个人中心场景下）先广播 [notifyAccountSwitched]，再回调 Web 成功；
     * 不调用切换其他账号回调。
     */
    fun switchHistoricalAccount(
        userId: String,
        onWebSuccess: () -> Unit,
        onWebFailure: () -> Unit,
    ) {
        // This guard is local to one call. The injected switch may call back after this method
        // returns, or it may throw before calling back. Whichever path sets the guard first owns
        // the result.
        val completed = AtomicBoolean(false)
        try {
            switchHistoricalAccount(
                userId,
                { oAuth2Token, userProfile ->
                    if (completed.compareAndSet(false, true)) {
                        // isUserCenter is read when the callback fires, not when the switch began.
                        // A change in between therefore decides whether the broadcast is sent.
                        if (isUserCenter()) {
                            invokeSafely("account switched notification failed") {
                                notifyAccountSwitched(oAuth2Token, userProfile)
                            }
                        }
                        // onWebSuccess is not wrapped. If it throws during a synchronous callback,
                        // completed is already true, so the catch below rethrows the exception
                        // instead of also reporting a failure.
                        onWebSuccess()
                    }
                },
                { errorCode, message ->
                    if (completed.compareAndSet(false, true)) {
                        // The try/finally sends the failure broadcast even when onWebFailure
                        // throws. That exception still propagates after the broadcast.
                        try {
                            onWebFailure()
                        } finally {
                            if (isUserCenter()) {
                                invokeSafely("account switch failure notification failed") {
                                    notifyAccountSwitchFailed(errorCode, message)
                                }
                            }
                        }
                    }
                },
            )
        } catch (exception: Exception) {
            // An exception arriving before any callback counts as a failure: onWebFailure runs,
            // and no failure broadcast is sent. If a callback already completed the route, a
            // second outcome is never reported and the exception is rethrown.
            if (completed.compareAndSet(false, true)) {
                logError("historical switch failed")
                onWebFailure()
            } else {
                throw exception
            }
        }
    }

    /**
     * 退出当前账号并切换其他账号路由：先清理旧账号，再通知“退出”与“切换其他账号”，最后关闭页面。
     * 清理失败时不发送通知，也不关闭页面。
     */
    fun switchToNewAccount(
        close: () -> Unit,
    ) {
        switchToNewAccount(close = close, onCleanupFailure = {})
    }

    /**
     * 带清理失败回调的切换其他账号路由。
     */
    fun switchToNewAccount(
        close: () -> Unit,
        onCleanupFailure: () -> Unit,
    ) {
        // notifyLogout runs before notifySwitchOther. Each is guarded on its own, so a throw in
        // the first still lets the second run.
        completeLogoutRoute(
            notifyAfterCleanup = {
                invokeSafely("logout notification failed") { notifyLogout() }
                invokeSafely("switch other notification failed") { notifySwitchOther() }
            },
            close = close,
            onCleanupFailure = onCleanupFailure,
        )
    }

    /**
     * 注销当前账号路由：先清理旧账号，再通知“退出”，最后关闭页面。
     * 清理失败时不发送通知，也不关闭页面。
     */
    fun deregisterCurrentAccount(
        close: () -> Unit,
    ) {
        deregisterCurrentAccount(close = close, onCleanupFailure = {})
    }

    /**
     * 带清理失败回调的注销账号路由。
     */
    fun deregisterCurrentAccount(
        close: () -> Unit,
        onCleanupFailure: () -> Unit,
    ) {
        completeLogoutRoute(
            notifyAfterCleanup = {
                invokeSafely("logout notification failed") { notifyLogout() }
            },
            close = close,
            onCleanupFailure = onCleanupFailure,
        )
    }

    /**
     * Shared body of both logout routes. performLogout reports cleanup success as a Boolean. false
     * and a thrown exception both lead to logError and onCleanupFailure. true runs
     * notifyAfterCleanup only inside the user center, then close.
     */
    private fun completeLogoutRoute(
        notifyAfterCleanup: () -> Unit,
        close: () -> Unit,
        onCleanupFailure: () -> Unit,
    ) {
        val completed = AtomicBoolean(false)
        try {
            performLogout { success ->
                if (completed.compareAndSet(false, true)) {
                    if (!success) {
                        logError("logout cleanup failed")
                        // onCleanupFailure is not guarded. If it throws inside a synchronous
                        // callback, the catch sees completed already set and rethrows.
                        onCleanupFailure()
                    } else {
                        if (isUserCenter()) {
                            notifyAfterCleanup()
                        }
                        // close runs whether or not isUserCenter is true. Only the notifications
                        // depend on it.
                        close()
                    }
                }
            }
        } catch (exception: Exception) {
            if (completed.compareAndSet(false, true)) {
                logError("logout cleanup failed")
                onCleanupFailure()
            } else {
                throw exception
            }
        }
    }

    // 外部回调属于调用方扩展点，协调器吞掉单个回调异常并记录日志，保证后续回调与路由继续执行。
    private fun invokeSafely(message: String, block: () -> Unit) {
        try {
            block()
        } catch (exception: Exception) {
            logError(message)
        }
    }
}
