/*
 * Transaction details attached to a payment result; the SerializedName annotations map snake_case
 * JSON keys for Gson.
 */
package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

data class FunnyPayResultInfo(
    // 验证凭证
    var receipt: String = "",
    // 商户订单号
    @SerializedName("order_id") var orderId: String = "",
    // 交易号
    @SerializedName("tx_id") var txId: String = "",
    // 商品id
    @SerializedName("product_id") var productId: String = "",
    // 交易时间
    @SerializedName("purchase_time") var purchaseTime: Long = 0L
)
