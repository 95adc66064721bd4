/*
 * Connects the payment selection panel to the payment flow. Closing the panel cancels the order,
 * and picking an option creates the order through PayBridgeManager with the same activity and
 * listener.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.resource.R

/**
 * 支付选择面板交互监听适配器。
 */
class StartPaymentClickListener(
    private val listener: IPayListener,
    private val activity: Activity
) : PayMutiSelectManager.IOnPayClickListener {
    override fun onClose(order: FunnyIAPOrder) {
        // Status 3 is set before any notification, so both the listener and the observers see the
        // updated order.
        order.status = 3
        listener.onCancel(
            order,
            LangUtil.getFunnyString(activity, R.string.funny_pay_cancelled)
        )
        // Observers receive code -1 with the same localized cancel message that the caller's
        // listener got.
        PayObservable.notifyOnPaymentCanceled(
            order,
            -1,
            LangUtil.getFunnyString(activity, R.string.funny_pay_cancelled)
        )
    }

    override fun onSelect(order: FunnyIAPOrder) {
        PayBridgeManager.createOrder(activity, order, listener)
    }
}
