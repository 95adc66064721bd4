package com.belletec.sdk.core.interfaces

import com.belletec.sdk.core.pay.model.FunnyIAPOrder

/**
 * 支付状态接口
 */
interface IPayListener {
    /**
     * 开始创建订单
     */
    fun onCreate()

    /**
     * 创建订单成功后，用户付款
     */
    fun onPaying()

    /**
     * 支付成功回调
     * @param code 状态码
     * @param message 消息描述
     * @param order 订单信息
     */
    fun onSuccess(code: Int, message: String, order: FunnyIAPOrder)

    /**
     * 支付失败回调
     * @param order 订单信息
     * @param code 失败码
     * @param message 消息提示
     * @param traceId 追踪ID
     */
    fun onFail(order: FunnyIAPOrder, code: Int, message: String, traceId: String = "")

    /**
     * 支付取消回调
     * @param order 订单信息
     * @param message 消息提示
     */
    fun onCancel(order: FunnyIAPOrder, message: String)
}
