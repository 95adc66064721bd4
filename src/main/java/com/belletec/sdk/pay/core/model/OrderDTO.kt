/*
 * Order request: product, payer, quantity (default 1), payment (default -1) and free-form extra
 * text.
 */
package com.belletec.sdk.pay.core.model

import com.belletec.sdk.core.pay.model.FunnyProductDetail

data class OrderDTO(
    val product: FunnyProductDetail,
    val payer: PayerDTO,
    val payment: Int = -1,
    val quantity: Int = 1,
    var extra: String = "",
)
