/*
 * Logs every IPayObserver payment callback through Logger.logInfo and takes no other action, so it
 * can stand in as the default payment observer. Each callback writes one info line that starts
 * with TAG and the callback name, followed by the order and any code, message or traceId it was
 * given.
 */
package com.belletec.sdk.core.lifecycle

import android.app.Activity
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.observer.IPayObserver
import com.belletec.sdk.core.utils.Logger

/**
 * 支付统一返回观察者默认实现
 *
 */
class PayObserverImpl(private var activity: Activity) : IPayObserver {

    companion object {
        private const val TAG = "PayObserverImpl"
    }

    override fun onPaymentCreatedOrder(order: FunnyIAPOrder) {
        Logger.logInfo("$TAG=>onPaymentCreatedOrder - order:$order")
    }

    override fun onPaymentProcessing(order: FunnyIAPOrder) {
        Logger.logInfo("$TAG=>onPaymentProcessing - order:$order")
    }

    override fun onPaymentCompleted(order: FunnyIAPOrder) {
        Logger.logInfo("$TAG=>onPaymentCompleted - order:$order")
    }

    override fun onPaymentFailed(order: FunnyIAPOrder, code: Int, message: String, traceId: String) {
        Logger.logInfo("$TAG=>onPaymentFailed - order:$order, code:$code, message:$message, traceId:$traceId")
    }

    override fun onPaymentCanceled(order: FunnyIAPOrder, code: Int, message: String) {
        Logger.logInfo("$TAG=>onPaymentCanceled - order:$order, code:$code, message:$message")
    }

    /**
     * The whole list arrives at once and is logged through its toString, so many recovered orders
     * produce one long log line.
     */
    override fun onMissOrderCheckSuccess(payInfoList: List<FunnyPayResultInfo>) {
        Logger.logInfo("$TAG=>onMissOrderCheckSuccess - payInfoList:$payInfoList")
    }

}
