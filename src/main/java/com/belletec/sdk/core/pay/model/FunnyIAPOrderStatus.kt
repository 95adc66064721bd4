/*
 * Carries the payment status that Gson reads from pay_status.
 */
package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

data class FunnyIAPOrderStatus(
        @SerializedName("pay_status")
        var payStatus: Int = 1
)
