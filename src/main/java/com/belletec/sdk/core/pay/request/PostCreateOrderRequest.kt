/*
 * Builds the signed POST request that asks the payment server to create an order for a
 * FunnyIAPOrder. RequestBuilder supplies the base parameters and applies the app ID, signature and
 * device-info flags set here. parameters() then adds the user, the role, the product, the
 * quantity, the payment category, the pass-through extra and the IAP service environment.
 */
package com.belletec.sdk.core.pay.request

import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.core.pay.OrderMoneyResolver
import com.belletec.sdk.core.pay.model.FunnyIAPOrder

import java.util.HashMap

/**
 * 创建订单
 */
internal class PostCreateOrderRequest(private val order: FunnyIAPOrder) : RequestBuilder() {

    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        return "/pay/create_order"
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
        // The user ID comes from the order, then from the logged-in account, then "0", so user_id
        // is never empty.
        if (uid.isEmpty()) {
            uid = "0"
        }
        params["user_id"] = uid
        // 角色
        params["game_area"] = order.payer.serverInfo
        params["game_nickname"] = order.payer.name
        params["game_uid"] = order.payer.id

        // 商品
        val money = OrderMoneyResolver.resolve(order) ?: throw IllegalStateException("0.00")
        // If OrderMoneyResolver yields null, the line above throws IllegalStateException, so a
        // request is never built without an amount.
        params["money"] = money.toString()
        params["currency"] = order.product.currencyCode
        params["product_id"] = order.product.id
        params["product_name"] = order.product.name

        // 购买数量
        params["quantity"] = order.quantity

        // 订单类型
        params["pay_category"] = order.payment

        // 透传参数
        params["extra"] = order.extra

        // 订单服务器类型
        params["server_order_type"] = GlobalManager.getIAPServiceEnv()

        return params
    }
}
