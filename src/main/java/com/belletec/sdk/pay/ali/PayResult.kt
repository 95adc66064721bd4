/*
 * Holds the three fields of an Alipay payV2 result map, copied by key, and leaves any absent key
 * null.
 */
package com.belletec.sdk.pay.ali

data class PayResult(var resultStatus: String? = null, var result: String? = null, var memo: String? = null) {
    constructor(rawResult: Map<String, String>?) : this() {
        // A null map leaves all three fields null, which AliPayService maps to FAILURE with code
        // -1.
        if (rawResult != null) {
            resultStatus = rawResult["resultStatus"]
            result = rawResult["result"]
            memo = rawResult["memo"]
        }
    }

    override fun toString(): String {
        return "resultStatus={$resultStatus}; memo={$memo}; result={$result}"
    }
}
