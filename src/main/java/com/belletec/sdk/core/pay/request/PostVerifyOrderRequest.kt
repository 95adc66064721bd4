/*
 * Builds the signed POST request that asks the server to verify a finished payment for an order.
 * It sends the order ID, the payment category, the product ID and the user ID, plus the receipt
 * and transaction ID from the payment result.
 */
package com.belletec.sdk.core.pay.request

import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo

import java.util.HashMap

/**
 * 订单验证
 */
internal class PostVerifyOrderRequest(
    private val order: FunnyIAPOrder,
    private val payResultInfo: FunnyPayResultInfo?
) : RequestBuilder() {

    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        return "/pay/verify_order"
    }

    override fun isUseAppID():Boolean{
        return true
    }

    override fun isSignature(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }

    override fun parameters(): HashMap<String, Any> {
        val params = super.parameters()

        // The fallback is the same as for order creation: the order's user, then the logged-in
        // account, then "0".
        var uid = order.userId
        if (uid.isEmpty()) {
            uid = AccountManager.getUserId()
        }
        if (uid.isEmpty()) {
            uid = "0"
        }
        params["order_id"] = order.orderId
        params["pay_category"] = order.payment
        params["product_id"] = order.product.id
        params["user_id"] = uid
        // A null payment result or a null field becomes an empty string, so both receipt and tx_id
        // are always present.
        params["receipt"] = payResultInfo?.receipt ?: ""
        params["tx_id"] = payResultInfo?.txId ?: ""
        return params
    }
}
