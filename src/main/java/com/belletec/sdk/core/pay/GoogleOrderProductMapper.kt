/*
 * Turns a FunnyProductDetail into a FunnyIAPProduct, returning null when priceMicros is zero or
 * negative so that such a detail yields no product.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.pay.model.FunnyProductDetail

object GoogleOrderProductMapper {
    fun map(detail: FunnyProductDetail): FunnyIAPProduct? {
        if (detail.priceMicros <= 0L) return null
        return FunnyIAPProduct(
            id = detail.id,
            name = detail.name,
            price = detail.price,
            displayPrice = detail.displayPrice,
            currencyCode = detail.currencyCode
        ).apply {
            // Assigned after construction because priceMicros is not passed as a constructor
            // argument here.
            priceMicros = detail.priceMicros
        }
    }
}
