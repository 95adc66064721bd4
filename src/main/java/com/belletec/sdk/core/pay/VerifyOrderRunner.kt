/*
 * Declares the verifier that submits a payment result, which may be null, and reports back through
 * a callback.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo

/** 提交支付结果给服务端验单的抽象。 */
fun interface VerifyOrderRunner {
    fun verify(order: FunnyIAPOrder, payResultInfo: FunnyPayResultInfo?, callback: (PayVerifyResult) -> Unit)
}
