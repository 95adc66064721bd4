/*
 * Fallback used when a payment's outcome cannot be confirmed. It logs, then passes the order,
 * error code -2003, the caller's cancel message, the listener and the delivery guard to
 * PayBridgeManager.deliverCancel.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.utils.Logger

/**
 * 未能确认支付结果时的收敛路径：固定使用 `errCode = -2003`，
 * 经 [PayBridgeManager.deliverCancel] 交付，由 [deliver] 与正常回调互斥。
 */
internal class PayBridgeManagerConfirmUncertainPayResultSettleByCancel1(
    private val order: FunnyIAPOrder,
    private val cancelMessage: String,
    private val listener: IPayListener,
    private val deliver: PayResultDeliveryGuard
) : () -> Unit {
    override fun invoke() {
        Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 未能确认支付结果，按取消处理")
        // Reached from the timeout action and from the verification failure branch, each only
        // after winning the settled flag.
        PayBridgeManager.deliverCancel(
            order,
            -2003,
            cancelMessage,
            listener,
            deliver
        )
    }

}
