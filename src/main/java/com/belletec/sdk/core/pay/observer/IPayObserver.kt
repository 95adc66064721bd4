package com.belletec.sdk.core.pay.observer

import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo

/**
 * 支付状态观察者接口
 * 定义支付过程中各种状态的通知回调方法
 */
interface IPayObserver {
    /**
     * 创建支付订单成功（SDK下单成功）
     * @param order SDK支付订单
     */
    fun onPaymentCreatedOrder(order: FunnyIAPOrder)

    /**
     * 支付订单处于中间状态
     * @param order SDK支付订单
     */
    fun onPaymentProcessing(order: FunnyIAPOrder)

    /**
     * 支付成功（SDK正常情况）
     * @param order SDK支付订单
     */
    fun onPaymentCompleted(order: FunnyIAPOrder)

    /**
     * 支付失败（SDK正常情况）
     * @param order SDK支付订单
     * @param code 错误码
     * @param message 状态描述
     * @param traceId 错误追踪ID
     */
    fun onPaymentFailed(order: FunnyIAPOrder, code: Int, message: String, traceId: String)

    /**
     * 支付取消（SDK特殊状态）
     * @param order SDK支付订单
     * @param code 错误码
     * @param message 状态描述
     */
    fun onPaymentCanceled(order: FunnyIAPOrder, code: Int, message: String)

    /**
     * 校验漏单成功（返回所有漏单）
     * @param payInfoList 支付结果信息列表
     */
    fun onMissOrderCheckSuccess(payInfoList: List<FunnyPayResultInfo>)
}
