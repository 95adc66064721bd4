/*
 * Stateless function object that forwards the order, the listener, the message and the delivery
 * guard unchanged to PayBridgeManager.confirmUncertainPayResult. The arguments keep the order in
 * which it receives them.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder

internal object PayBridgeManagerDispatchChannelPayResult2 : (
    FunnyIAPOrder,
    IPayListener,
    String,
    PayResultDeliveryGuard
) -> Unit {
    override fun invoke(
        currentOrder: FunnyIAPOrder,
        currentListener: IPayListener,
        message: String,
        currentGuard: PayResultDeliveryGuard
    ) {
        PayBridgeManager.confirmUncertainPayResult(
            currentOrder,
            currentListener,
            message,
            currentGuard
        )
    }
}
