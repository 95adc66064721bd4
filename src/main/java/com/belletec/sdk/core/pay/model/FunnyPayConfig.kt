/*
 * Holds the payment configuration returned by the server, including whether simulated payment is
 * on.
 */
package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

/**
 * Each property has a default, so a missing key keeps -1, an empty string or false.
 */
data class FunnyPayConfig(

        /**
         * code
         */
        @SerializedName("ret_code")
        var retCode: Int = -1,
        /**
         * message
         */
        var message: String = "",
        /**
         * 模拟支付是否开启
         */
        @SerializedName("simulate_enable")
        var simulateEnable: Boolean = false
)
