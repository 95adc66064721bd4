/*
 * Payment outcome holder; by default it reports failure with code zero and no result info.
 */
package com.belletec.sdk.pay.core.model

data class FunnyPayResult(
    var code: Int = 0,
    var status: FunnyPayStatus = FunnyPayStatus.FAILURE,
    var msg: String = "",
    var errorMsg: String = "",
    var funnyPayResultInfo: FunnyPayResultInfo? = null,
)
