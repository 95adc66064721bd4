/*
 * Delivers an order verification result only if the shared PayResultDeliveryGuard accepts it; a
 * refused result is logged and dropped. An accepted failure goes to
 * PayBridgeManager.handleVerifyOrderFailure. An accepted success marks the order, consumes the
 * Google receipt when there is one, and then tells the listener and the observers.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.utils.Logger

/**
 * 支付验单结果的交付动作，先经交付保护确认，避免重复交付。
 */
internal class VerifyOrderCallback(
    private val deliver: PayResultDeliveryGuard,
    private val order: FunnyIAPOrder,
    private val payResultInfo: FunnyPayResultInfo?,
    private val listener: IPayListener
) : (PayVerifyResult) -> Unit {
    override fun invoke(it: PayVerifyResult) {
        if (it is PayVerifyResult.Failure) {
            Logger.logInfo(
                "PayBridgeManager=>verifyOrder - 验证订单失败 - code:${it.error.code}, " +
                    "message:${it.error.message}, traceId:${it.error.traceId}"
            )
            // The guard is asked after logging, so even an ignored failure leaves a log line.
            if (!deliver.tryDeliver()) {
                Logger.logWarn("PayBridgeManager=>verifyOrder - 当前支付流程已交付终态，忽略验单失败")
                return
            }
            PayBridgeManager.handleVerifyOrderFailure(order, payResultInfo, listener, it.error)
        } else if (it is PayVerifyResult.Success) {
            Logger.logInfo(
                "PayBridgeManager=>verifyOrder - 验证订单成功 - " +
                    "response:${it.response}, headers:${it.headers}"
            )
            if (!deliver.tryDeliver()) {
                Logger.logWarn("PayBridgeManager=>verifyOrder - 当前支付流程已交付终态，忽略验单成功")
                return
            }
            // Status 2 is set before consuming or notifying, so the listener and the observers see
            // the finished state.
            order.status = 2
            // Only Google Pay orders with non-null purchase info have a receipt to consume; all
            // other cases go straight to notification.
            if (order.paymentType == PaymentType.googlePay && payResultInfo != null) {
                PayBridgeManager.googleMissingPurchaseProcessor.consumeVerified(payResultInfo.receipt)
            }
            // The caller's listener is told before the global observers.
            listener.onSuccess(it.code, it.response, order)
            PayObservable.notifyOnPaymentCompleted(order)
        }
    }
}
