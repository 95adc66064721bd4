/*
 * Turns a purchase-consumption response into a boolean that is true only when the response code is
 * 0. It logs the masked receipt, the code and the message before invoking the callback.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.utils.Logger

internal class PayBridgeManagerConsumeGooglePurchaseInternal1(
    private val receipt: String,
    private val callback: (Boolean) -> Unit
) : (Int, String?) -> Unit {
    override fun invoke(responseCode: Int, message: String?) {
        // 0 表示消耗成功
        val success = responseCode == 0
        Logger.logInfo("PayBridgeManager=>consumeGooglePurchase token=${PayBridgeManager.maskReceipt(receipt)}, success=$success, code=$responseCode, message=$message")
        callback.invoke(success)
    }

}
