package com.belletec.sdk.pay.core.model

/**
 * 支付者
 */
data class PayerDTO(
    var id: String = "",
    var name: String = "",
    var info: String = ""
)
