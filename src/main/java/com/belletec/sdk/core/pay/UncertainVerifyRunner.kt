/*
 * Declares a single-method verifier that reports its result through a callback.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyIAPOrder

/** "未知原支付结果" 状态下的订单主动查询抽象。 */
fun interface UncertainVerifyRunner {
    fun verify(order: FunnyIAPOrder, callback: (PayVerifyResult) -> Unit)
}
