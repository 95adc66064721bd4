package com.belletec.sdk.pay.core.model

/**
 * Every field defaults to empty text; prices are held as strings.
 */
data class FunnyProductDetail(
    var id: String = "",//商品id
    var name: String = "",//商品名称
    var description: String = "",//商品描述
    var price: String = "",//商品价格
    var displayPrice: String = "",//商品显示价格
    var currencyCode: String = "",//货币代码
    var orderId: String = "",//支付系统的订单id
    var prepareId: String = "",//预下单id
)
