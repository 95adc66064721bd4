/*
 * Broadcasts payment lifecycle events to IPayObserver listeners through the BaseObservable base
 * class. Each notify method first logs the event with Logger, then passes notifyEach a block that
 * calls the matching IPayObserver callback with the same arguments. Because this is an object, a
 * single shared instance delivers every payment notification in the process.
 */
package com.belletec.sdk.core.pay.observer

import com.belletec.sdk.core.observer.BaseObservable
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.utils.Logger

/**
 * 支付状态观察者管理类
 * 负责管理支付状态的观察者，
 * 并在支付状态发生变化时通知所有注册的观察者
 */
object PayObservable : BaseObservable<IPayObserver>("PayObservable") {
    
    /**
     * 通知支付订单创建成功
     */
    fun notifyOnPaymentCreatedOrder(order: FunnyIAPOrder) {
        // The log line is written before notifyEach runs.
        Logger.logInfo("PayObservable=>notifyOnPaymentCreatedOrder")
        notifyEach {
            it.onPaymentCreatedOrder(order)
        }
    }
    
    /**
     * 通知支付订单处于中间状态
     */
    fun notifyOnPaymentProcessing(order: FunnyIAPOrder) {
        Logger.logInfo("PayObservable=>notifyOnPaymentProcessing")
        notifyEach {
            it.onPaymentProcessing(order)
        }
    }
    
    /**
     * 通知支付成功
     */
    fun notifyOnPaymentCompleted(order: FunnyIAPOrder) {
        Logger.logInfo("PayObservable=>notifyOnPaymentCompleted")
        notifyEach {
            it.onPaymentCompleted(order)
        }
    }
    
    /**
     * 通知支付失败
     */
    fun notifyOnPaymentFailed(order: FunnyIAPOrder, code: Int, message: String, traceId: String = "") {
        // traceId defaults to an empty string, so callers without a trace still reach
        // onPaymentFailed, and the log line then ends with "traceId:".
        Logger.logInfo("PayObservable=>notifyOnPaymentFailed - code:$code, message:$message, traceId:$traceId")
        notifyEach {
            it.onPaymentFailed(order, code, message, traceId)
        }
    }
    
    /**
     * 通知支付取消
     */
    fun notifyOnPaymentCanceled(order: FunnyIAPOrder, code: Int, message: String) {
        // Unlike failure, cancellation carries no traceId, matching
        // IPayObserver.onPaymentCanceled.
        Logger.logInfo("PayObservable=>notifyOnPaymentCanceled - code:$code, message:$message")
        notifyEach {
            it.onPaymentCanceled(order, code, message)
        }
    }
    
    /**
     * 通知漏单检查成功
     */
    fun notifyOnMissOrderCheckSuccess(payInfoList: List<FunnyPayResultInfo>) {
        Logger.logInfo("PayObservable=>notifyOnMissOrderCheckSuccess")
        // The same list reference goes to every observer, and an empty list is delivered as-is
        // rather than skipped.
        notifyEach {
            it.onMissOrderCheckSuccess(payInfoList)
        }
    }
}
