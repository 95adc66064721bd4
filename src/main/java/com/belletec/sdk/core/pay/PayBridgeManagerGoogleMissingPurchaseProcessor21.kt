/*
 * Function object bound to a receiver that calls PayBridgeManager.verifyMissingPurchase with a
 * purchase info and a verification callback. This lets the method be passed wherever a
 * two-argument function is expected.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import kotlin.jvm.internal.FunctionReferenceImpl

/** 指向 [PayBridgeManager.verifyMissingPurchase] 的函数引用 */
private class PayBridgeManagerGoogleMissingPurchaseProcessor21(receiver: Any?) : FunctionReferenceImpl(
    2, receiver, PayBridgeManager::class.java, "verifyMissingPurchase", "verifyMissingPurchase(Lcom/belletec/sdk/core/pay/model/FunnyPayResultInfo;Lkotlin/jvm/functions/Function1;)V", 0
),
    (FunnyPayResultInfo, (GoogleVerificationResult) -> Unit) -> Unit {
    /**
     * The receiver must be a PayBridgeManager. The cast happens on each call, not at construction.
     */
    override fun invoke(
        info: FunnyPayResultInfo,
        callback: (GoogleVerificationResult) -> Unit
    ) {
        (this.receiver as PayBridgeManager).verifyMissingPurchase(
            info,
            callback
        )
    }

}
