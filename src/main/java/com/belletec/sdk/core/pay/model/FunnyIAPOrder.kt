/*
 * Holds one purchase order as Gson maps it from snake_case JSON, linking a product and a payer.
 * The computed properties read and write through to the nested product and the integer payment
 * field, so they keep no state of their own.
 */
package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 支付订单
 *
 **/
data class FunnyIAPOrder(

        @SerializedName("order_id")
        var orderId: String = "",

        /** 支付结果 */
        var status: Int = 1,


        @SerializedName("product_info")
        var product: FunnyIAPProduct,

        @SerializedName("player_model")
        var payer: FunnyIAPPayer,

        /** 支付渠道 */
        var payment: Int = 1,

        /** 购买商品数量 */
        var quantity: Int = 1,

        /** 内购订单状态 */
        @SerializedName("purchase_state")
        var purchaseState: Int = 0,


        @SerializedName("purchase_time")
        var purchaseTime: Long = 0,

        @SerializedName("extra")
        var extra: String = "",

        var userId: String = ""
) {

    /**
     * Gson skips transient fields by default, so this value is never read from or written to JSON.
     */
    @Transient
    var paymentMode: PaymentMode = PaymentMode.Unknown

    // 根据 payment 获取渠道，或反向设置
    var paymentType: PaymentType
        get() = PaymentType.fromCode(payment)
        set(value) {
            // Storing the enum's code keeps payment and paymentType in step.
            payment = value.code
        }

    var price: String
        get() {
            var displayPrice = product.displayPrice
            // An empty displayPrice falls back to cents: 123456 becomes ￥1,234.56.
            if (displayPrice.isEmpty()) {
                /* 单位：分，若服务端未返回 displayPrice，则用 product.price 格式化。例如：8888 格式化为：￥88.88 */
                displayPrice = "￥" + DecimalFormat("#,##0.00").format(
                        BigDecimal(product.price).divide(BigDecimal(100)).setScale(2, RoundingMode.HALF_UP))
            }
            return displayPrice
        }
        set(price) {
            // A value set here is returned as-is by later reads, with no formatting.
            product.displayPrice = price
        }

    // 角色信息取自付款人；服务器 id 不是数字时为 -1
    val gameRoleName: String
        get() = payer.name

    val gameRoleId: String
        get() = payer.id

    val gameServerId: Int
        get() = payer.serverInfo.toIntOrNull() ?: -1

    var productName: String
        get() = product.name
        set(name) {
            // Writes to the shared product object.
            product.name = name
        }

}
