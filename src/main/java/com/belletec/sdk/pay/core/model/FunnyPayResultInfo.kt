/*
 * Payment receipt and identifiers; Gson reads them from snake_case JSON keys such as order_id and
 * tx_id.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName

data class FunnyPayResultInfo(
    var receipt: String = "",
    @SerializedName("order_id")
    var orderId: String = "",
    @SerializedName("tx_id")
    var txId: String = "",
    @SerializedName("product_id")
    var productId: String = "",
)
