/*
 * Builds the signed POST request that fetches the status of an order created through the
 * simulated-payment endpoint, sending only the order ID.
 */
package com.belletec.sdk.core.pay.request

import com.belletec.sdk.core.network.RequestBuilder

import java.util.HashMap

/**
 * 获取订单状态
 */
internal class PostSimOrderStatusRequest(private var orderId: String) : RequestBuilder() {

    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        return "/pay/get_order_by_simulate"
    }

    override fun isUseAppID(): Boolean {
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

        // orderId is passed through unchecked, so an empty ID is sent as it is.
        params["order_id"] = orderId

        return params
    }
}
