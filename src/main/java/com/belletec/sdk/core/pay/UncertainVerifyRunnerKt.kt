/*
 * Provides the default verifiers. Both delegate to one private helper that posts a
 * PostVerifyOrderRequest and turns the HTTP listener's outcome into a PayVerifyResult for the
 * callback.
 */
@file:JvmName("UncertainVerifyRunnerKt")

package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.request.PostVerifyOrderRequest

/**
 * Sends the verify request with no pay result info, which is the only difference from the regular
 * runner below.
 */
internal val defaultUncertainVerifyRunner: UncertainVerifyRunner = UncertainVerifyRunner { order, callback ->
    requestVerifyOrder(order, payResultInfo = null, callback = callback)
}

internal val defaultVerifyOrderRunner: VerifyOrderRunner = VerifyOrderRunner { order, payResultInfo, callback ->
    requestVerifyOrder(order, payResultInfo, callback)
}

private fun requestVerifyOrder(
    order: FunnyIAPOrder,
    payResultInfo: FunnyPayResultInfo?,
    callback: (PayVerifyResult) -> Unit
) {
    // Each listener method invokes the callback once. Headers reach it only on success, because
    // Failure carries just the service error.
    RequestHttpManager.request(PostVerifyOrderRequest(order, payResultInfo), object : IHttpListener {
        override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
            callback(PayVerifyResult.Failure(serviceError))
        }

        override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
            callback(PayVerifyResult.Success(code, response, headers))
        }
    })
}
