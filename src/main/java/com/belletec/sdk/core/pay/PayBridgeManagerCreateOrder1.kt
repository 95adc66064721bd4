/*
 * Continues a purchase after product validation. A valid verdict passes both the original and the
 * validated order to propagatePaymentMode, then starts the server order request with the validated
 * order. An invalid verdict reports code -2003 and the localized product-data error to the
 * listener, and then to payment observers.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.resource.R

internal class PayBridgeManagerCreateOrder1(
    private val order: FunnyIAPOrder,
    private val activity: Activity,
    private val listener: IPayListener
) : (FunnyIAPOrder, Boolean) -> Unit {
    override fun invoke(modifyOrder: FunnyIAPOrder, isValid: Boolean) {
        if(isValid){

            // 合并可能被校验阶段改写的 paymentMode，再调用创建订单（失败时回调也应用最终 order）
            PayBridgeManager.propagatePaymentMode(order, modifyOrder)

            PayBridgeManager.createOrderRequest(activity, modifyOrder, listener)

        }else{
            // The failure path reports the originally captured order, not modifyOrder.
            listener.onFail(
                order,
                -2003,
                LangUtil.getFunnyString(activity, R.string.funny_pay_product_data_error)
            )

            // 同步通知观察者支付失败
            PayObservable.notifyOnPaymentFailed(
                order, 
                -2003, 
                LangUtil.getFunnyString(activity, R.string.funny_pay_product_data_error)
            )
        }
    }

}
