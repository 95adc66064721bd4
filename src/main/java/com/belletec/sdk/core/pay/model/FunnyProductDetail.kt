/*
 * Describes a purchasable product and its order identifiers.
 */
package com.belletec.sdk.core.pay.model

data class FunnyProductDetail(
    var id:String = "",                 // storeProductId
    var name: String = "",              // 商品名称
    var description: String = "",       // 商品描述
    var price: Long = 0L,               // 金额
    var displayPrice: String = "",      // 商品价格，带币种单位
    var currencyCode: String = "",      // 币种CODE
    var orderId: String = "",           // SDK后端订单号
    var prepareId: String = ""          // 三方提前生成的订单号
){
    @Transient var priceMicros:Long = 0L
}
