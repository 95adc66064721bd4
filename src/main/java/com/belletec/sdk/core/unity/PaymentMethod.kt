package com.belletec.sdk.core.unity

/**
 * Unity Payment 支付相关调用方法
 */
enum class PaymentMethod(val methodName: String) {

    /** 查询商品 */
    QueryProducts("Payment.QueryProducts"),

    /** 购买商品 */
    Purchase("Payment.Purchase"),

    /** 检查未完成的订单 */
    CheckMissingOrders("Payment.CheckMissingOrders")
}
