/*
 * Captures an order, its listener and a service error as a deferred no-argument action that
 * forwards all three to PayBridgeManager's payment-limit failure notice.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder

/**
 * 支付限额处理时通知支付失败的动作。
 */
internal class PaymentLimitAction(
    private val order: FunnyIAPOrder,
    private val listener: IPayListener,
    private val serviceError: BaseServiceError
) : () -> Unit {
    override fun invoke() {
        PayBridgeManager.notifyPaymentLimitFailed(order, listener, serviceError)
    }
}
