/*
 * Result codes the payment flows report for failure, user cancel and unknown outcome.
 */
package com.belletec.sdk.core.pay

internal object PayConstants {

    // 支付失败
    const val PAY_ERROR = -1

    // 支付取消
    const val PAY_CANCEL = -2003

    // 支付结果未知
    const val PAY_RESULT_UNKNOWN = -2008
}
