/*
 * Payment input with order, prepay and product IDs, an optional WechatParam that is null by
 * default, and an alipay_method string, all mapped by Gson under annotated names.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName

data class FunnyPayInfo(
    @SerializedName("order_id")
    var orderId: String = "",
    @SerializedName("prepare_id")
    var prepayId: String = "",
    @SerializedName("product_id")
    var productId: String = "",
    @SerializedName("extend_wechat")
    var wechatParam: WechatParam? = null,
    @SerializedName("alipay_method")
    var aliPayMethod: String = ""
)
