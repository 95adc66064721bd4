/*
 * Callback handed to the payment channel. When the channel reports a result, it first passes the
 * captured order and the channel's updated order to propagatePaymentMode. It then gives the
 * updated order, the result, the listener, the shared delivery guard and the cancel message to
 * dispatchChannelPayResult.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.utils.Logger

/**
 * 渠道支付回调入口：对齐最终下单快照后再执行渠道结果分发。
 */
internal class PayBridgeManagerExecutePayment1(
    private val order: FunnyIAPOrder,
    private val listener: IPayListener,
    private val deliver: PayResultDeliveryGuard,
    private val cancelMessage: String
) : (FunnyPayResult, FunnyIAPOrder) -> Unit {
    override fun invoke(result: FunnyPayResult, updatedOrder: FunnyIAPOrder) {
        // 将可能被下层改写的支付方式合并回主流程订单快照
        PayBridgeManager.propagatePaymentMode(order, updatedOrder)
        // 渠道支付结果统一交由 dispatchChannelPayResult 分发
        Logger.logInfo("PayBridgeManager=>createOrder - onResponse - funnyPayResult:$result")
        // The dispatch uses updatedOrder, not the order captured at construction.
        PayBridgeManager.dispatchChannelPayResult(
            updatedOrder,
            result,
            listener,
            deliver,
            cancelMessage
        )
    }

}
