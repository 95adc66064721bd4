/*
 * Stateless function object that forwards the order, a possibly null channel result, the listener
 * and the delivery guard straight to PayBridgeManager.verifyOrder. It adds no logic of its own.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo

internal object PayBridgeManagerDispatchChannelPayResult1 : (
    FunnyIAPOrder,
    FunnyPayResultInfo?,
    IPayListener,
    PayResultDeliveryGuard
) -> Unit {
    override fun invoke(
        currentOrder: FunnyIAPOrder,
        resultInfo: FunnyPayResultInfo?,
        currentListener: IPayListener,
        currentGuard: PayResultDeliveryGuard
    ) {
        PayBridgeManager.verifyOrder(currentOrder, resultInfo, currentListener, currentGuard)
    }
}
