/*
 * Turns payment lifecycle events into logs and analytics reports. Order creation reports a charge
 * order, while completion, failure and cancellation each report a charge result with a code and
 * message. The processing event only logs. A successful missing-order check hands its results to
 * PayBridgeManager for receipt checking against the server.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.observer.IPayObserver
import com.belletec.sdk.core.utils.Logger

/**
 * 支付观察者类
 *
 */
class PayBridgePayObserver : IPayObserver {
    /**
     * 支付订单创建回调
     *
     * @param order 本次订单数据
     */
    override fun onPaymentCreatedOrder(order: FunnyIAPOrder) {
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentCreatedOrder - order:$order")
        // Reports the order to analytics as soon as it is created, independent of how the payment
        // later ends.
        AnalysisReportManager.chargeOrder(order)
    }

    /**
     * 支付进行中回调
     *
     * @param order 本次订单数据
     */
    override fun onPaymentProcessing(order: FunnyIAPOrder) {
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentProcessing - order:$order")
    }

    /**
     * 支付成功回调
     *
     * @param order 本次订单数据
     */
    override fun onPaymentCompleted(order: FunnyIAPOrder) {
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentCompleted - order:$order")
        // The completion callback carries no code, so success is reported with the fixed code 200
        // and a fixed message.
        AnalysisReportManager.chargeComplete(
            order,
            200,
            "支付成功"
        )
    }

    /**
     * 支付失败回调
     *
     * @param order 本次订单数据
     * @param code 错误码
     * @param message 错误信息
     * @param traceId 追踪 ID
     */
    override fun onPaymentFailed(order: FunnyIAPOrder, code: Int, message: String, traceId: String) {
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentFailed - order:$order")
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentFailed - code:$code, message$message, traceId:$traceId")
        // The provider's code and message are reported unchanged, while the traceId is only
        // written to the log.
        AnalysisReportManager.chargeComplete(
            order,
            code,
            message
        )
    }

    /**
     * 支付取消回调
     *
     * @param order 本次订单数据
     * @param code 错误码
     * @param message 错误信息
     */
    override fun onPaymentCanceled(order: FunnyIAPOrder, code: Int, message: String) {
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentCanceled - order:$order")
        Logger.logInfo("PayBridgeManager=>PayObserver - onPaymentCanceled - code:$code, message$message")
        // This is the same call as the failure report plus a trailing true, which is the only
        // argument that sets a cancellation apart from a failure here.
        AnalysisReportManager.chargeComplete(
            order,
            code,
            message,
            true
        )
    }

    /**
     * 补单成功回调
     *
     * @param payInfoList 本次获取到的补单数据
     */
    override fun onMissOrderCheckSuccess(payInfoList: List<FunnyPayResultInfo>) {
        Logger.logInfo("PayBridgeManager=>PayObserver - onMissOrderCheckSuccess - payInfoList:$payInfoList")
        // The whole list is forwarded as received, including when it is empty.
        PayBridgeManager.checkMissReceiptFromServer(payInfoList)
    }
}
