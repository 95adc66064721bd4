/*
 * Fans customer-service page events (opened, closed, failed to open) out to every registered
 * ICustomerObserver. Each notify method logs the event, then hands a per-observer call to
 * notifySafely. notifySafely runs that call inside notifyEach from BaseObservable and wraps each
 * observer's call on its own.
 */
package com.belletec.sdk.core.customer.observer

import com.belletec.sdk.core.customer.CustomerError
import com.belletec.sdk.core.observer.BaseObservable
import com.belletec.sdk.core.utils.Logger

object CustomerObservable : BaseObservable<ICustomerObserver>("CustomerObservable") {

    // 通知：客服页面已打开
    fun notifyOpen() {
        Logger.logInfo("CustomerObservable=>notifyOpen")
        notifySafely("onOpen") { it.onOpen() }
    }

    // 通知：客服页面已关闭
    fun notifyClose() {
        Logger.logInfo("CustomerObservable=>notifyClose")
        notifySafely("onClose") { it.onClose() }
    }

    // 通知：打开失败（带错误信息）
    fun notifyOpenFailure(error: CustomerError) {
        Logger.logInfo("CustomerObservable=>notifyOpenFailure - error:$error")
        notifySafely("onOpenFailure") { it.onOpenFailure(error) }
    }

    // 回调安全隔离：单个 observer 抛异常不影响其它注册方收到事件，也不会让异常冒泡到 dispatch 链汇报错误
    private fun notifySafely(eventName: String, block: (ICustomerObserver) -> Unit) {
        // Only Exception is caught, so an Error thrown by a callback still escapes, and later
        // observers do not receive that event.
        notifyEach { observer ->
            try {
                block(observer)
            } catch (e: Exception) {
                Logger.logError("CustomerObservable=>$eventName - observer callback error:${e.message}")
            }
        }
    }
}
