/*
 * Builds the signed POST request that creates an order through the simulated-payment endpoint. Its
 * user ID falls back from the order to the logged-in account and then to "0", as in the regular
 * create-order request. Unlike that request, it takes the amount straight from the product price
 * and sends no pay_category. It also always sends a fixed system value.
 */
package com.belletec.sdk.core.pay.request

import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.core.pay.model.FunnyIAPOrder

import java.util.HashMap

/**
 * 创建订单
 */
internal class PostSimCreateOrderRequest(private var order: FunnyIAPOrder) : RequestBuilder() {

    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        return "/pay/create_order_by_simulate"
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

        var uid = order.userId
        if (uid.isEmpty()) {
            uid = AccountManager.getUserId()
        }
        if (uid.isEmpty()) {
            uid = "0"
        }
        params["user_id"] = uid
        // 角色
        params["game_area"] = order.payer.serverInfo
        params["game_nickname"] = order.payer.name
        params["game_uid"] = order.payer.id

        // 商品
        params["money"] = order.product.price.toString()
        params["currency"] = order.product.currencyCode
        params["product_id"] = order.product.id
        params["product_name"] = order.product.name

        // 购买数量
        params["quantity"] = order.quantity

        // 透传参数
        params["extra"] = order.extra

        // 订单系统
        params["system"] = "android"

        // 订单服务器类型
        params["server_order_url"] = GlobalManager.getIAPServiceEnv()

        // The returned map holds the IAP environment under server_order_url, while the regular
        // create-order request sends the same value as server_order_type.
        return params
    }
}
