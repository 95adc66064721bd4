/*
 * Payment outcome states, each carrying a fixed integer status value.
 */
package com.belletec.sdk.core.pay.model

enum class FunnyPayStatus(val status: Int) {
    FAILURE (0),        //支付失败
    CANCEL(1),          //取消支付
    SUCCESS(2),         //支付成功
    PENDING_VERIFY(3)   //待校验，如果交易失败请查询交易状态或重启游戏
}
