/*
 * Holds one payment outcome; a default instance reports FAILURE with no transaction details.
 */
package com.belletec.sdk.core.pay.model

data class FunnyPayResult(
    var code: Int = 0,
    var status: FunnyPayStatus = FunnyPayStatus.FAILURE,
    var msg: String = "",
    var errorMsg: String = "",
    var funnyPayResultInfo: FunnyPayResultInfo? = null
)
