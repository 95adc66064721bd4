/*
 * Turns a three-argument result callback into a trigger for PayBridgeManager.startPaymentFlow. The
 * flag, code and message are ignored, so the flow starts whatever the outcome.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder

/**
 * 回调后启动支付流程的动作，不区分回调结果。
 */
internal class PayResultCallback(
    private val activity: Activity,
    private val order: FunnyIAPOrder,
    private val listener: IPayListener
) : (Boolean, Int, String) -> Unit {
    override fun invoke(flag: Boolean, code: Int, message: String) {
        PayBridgeManager.startPaymentFlow(activity, order, listener)
    }
}
