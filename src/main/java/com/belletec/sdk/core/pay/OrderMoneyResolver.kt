/*
 * Picks an order's money amount. Google Pay orders use priceMicros when it is positive and null
 * otherwise; other payment types use product.price.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.PaymentType

object OrderMoneyResolver {
    fun resolve(order: FunnyIAPOrder): Long? = if (order.paymentType == PaymentType.googlePay) {
        order.product.priceMicros?.takeIf { it > 0 }
    } else {
        order.product.price
    }
}
