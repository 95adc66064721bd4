/*
 * Forwards product lookup, purchase and missing-order calls to PayBridgeManager. Only pay adds a
 * check: with no Activity it fails the order at once through the listener instead of calling the
 * manager.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.PayBridgeManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyProductDetail

/** 生产默认实现：直接转发 [PayBridgeManager] 的 static 入口。 */
internal object DefaultPaymentGateway : PaymentGateway {
    override fun fetchProducts(ids: List<String>, callback: (FunnyPayError?, List<FunnyProductDetail>?) -> Unit) {
        PayBridgeManager.fetchProductInfo(ids, callback)
    }

    override fun pay(activity: Activity?, order: FunnyIAPOrder, listener: IPayListener) {
        val act = activity ?: run {
            // Reported through the same onFail path as a real payment error, with code -2006, so
            // callers need no separate branch for a missing Activity.
            listener.onFail(
                order,
                -2006,
                "Godot 宿主 Activity 为空，无法发起支付",
            )
            return
        }
        PayBridgeManager.pay(act, order, listener)
    }

    override fun missingOrderSnapshot(): ArrayList<String> = PayBridgeManager.getMissingOrderSnapshot()

    override fun refreshMissingOrders(callback: (ArrayList<String>) -> Unit) {
        PayBridgeManager.refreshMissingPurchases(callback)
    }
}
