/*
 * Handles the server reply for verifying one missing purchase. A failure passes the service error
 * to the callback. A success records the purchase in PayBridgeManager.missReceiptList and then
 * reports Success.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.utils.Logger

/**
 * 补单验证请求的监听器，成功时把补单信息按收据去重加入补单列表。
 */
class VerifyMissingPurchaseListener(
    private val payInfo: FunnyPayResultInfo,
    private val callback: (GoogleVerificationResult) -> Unit
) : IHttpListener {
    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
        Logger.logInfo("PayBridgeManager=>verifyMissingPurchase order=${payInfo.orderId} failed code=${serviceError.code}, traceId=${serviceError.traceId}")
        callback(GoogleVerificationResult.Failure(serviceError))
    }

    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
        Logger.logInfo("PayBridgeManager=>verifyMissingPurchase order=${payInfo.orderId} success")
        // Locking the shared list makes the check and the add one step, so two concurrent
        // successes with an equal receipt add only one entry. Any existing entry is kept and the
        // new one is dropped.
        synchronized(PayBridgeManager.missReceiptList) {
            if (PayBridgeManager.missReceiptList.none { it.receipt == payInfo.receipt }) {
                PayBridgeManager.missReceiptList.add(payInfo)
            }
        }
        // The callback fires outside the lock, and it also fires when the receipt was already in
        // the list.
        callback(GoogleVerificationResult.Success)
    }
}
