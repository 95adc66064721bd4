/*
 * Runs a simulated purchase in two server round trips. executePay creates a simulated order and,
 * when the server confirms simulation is enabled, chains into verifyOrder to query that order's
 * status. Each outcome is reported first to the caller's IPayListener and then to PayObservable
 * with the same arguments. The FunnyIAPOrder passed in is shared and mutated along the way,
 * gaining userId, orderId and status, so listeners and observers see those fields filled in.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPOrderStatus
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.pay.request.PostSimCreateOrderRequest
import com.belletec.sdk.core.pay.request.PostSimOrderStatusRequest
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

object SimulatePaymentManager {

    private const val TAG = "SimulatePaymentManager"

    fun executePay(
        activity: Activity,
        order: FunnyIAPOrder,
        listener: IPayListener
    ) {
        // The user id must be set before the request is built, because the create request is
        // constructed from the order.
        order.userId = AccountManager.getUserId()
        Logger.logInfo("$TAG=>executePay - 发起创建模拟订单 - productId:${order.product.id}, userId:${order.userId}")
        val request = PostSimCreateOrderRequest(order)
        RequestHttpManager.request(request, object : IHttpListener {
            // A transport or service error ends the flow here: no order id has been assigned, and
            // verifyOrder is not reached.
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("$TAG=>verifyOrder - 创建模拟订单失败 - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}")
                listener.onFail(
                    order,
                    serviceError.code,
                    serviceError.message,
                    serviceError.traceId
                )
                // 通知支付失败
                PayObservable.notifyOnPaymentFailed(
                    order,
                    serviceError.code,
                    serviceError.message,
                    serviceError.traceId
                )
            }

            override fun onSuccess(
                code: Int,
                response: String,
                headers: HashMap<String, Any>
            ) {
                Logger.logInfo("$TAG=>verifyOrder - 创建模拟订单- code:$code, message:$response, headers:$headers")
                // A null parse result, such as from an unparseable body, goes to the else branch
                // and is reported with the raw HTTP code and response text as the message.
                val info = JSONTool.fromJson(response, FunnyPayInfo::class.java)
                if (info != null) {
                    // The server may reply that simulation is disabled, and only an enabled reply
                    // continues to status verification.
                    if (info.simulateEnable) {
                        Logger.logInfo("$TAG=>verifyOrder - 创建模拟订单成功")
                        // The server id is written before onCreate, the created notification and
                        // verifyOrder, because the status request is built from order.orderId.
                        order.orderId = info.orderId
                        listener.onCreate()
                        // 通知支付订单创建
                        PayObservable.notifyOnPaymentCreatedOrder(order)
                        verifyOrder(activity, order, listener)
                    } else {
                        // Turns the local simulation flag off before failing with code -1 and a
                        // trace id taken from the response headers.
                        PayConfigManager.enableSimulatePay = false
                        listener.onFail(
                            order,
                            -1,
                            "模拟支付已关闭，无法创建模拟订单",
                            HttpManager.getTraceId(headers)
                        )
                        PayObservable.notifyOnPaymentFailed(
                            order,
                            -1,
                            "模拟支付已关闭，无法创建模拟订单",
                            HttpManager.getTraceId(headers)
                        )
                    }
                } else {
                    Logger.logInfo("$TAG=>verifyOrder - 创建模拟订单失败 - code:$code, message:$response")
                    listener.onFail(
                        order,
                        code,
                        response,
                        HttpManager.getTraceId(headers)
                    )
                    // 通知支付失败
                    PayObservable.notifyOnPaymentFailed(
                        order,
                        code,
                        response,
                        HttpManager.getTraceId(headers)
                    )
                }
            }
        })
    }

    /**
     * Can be called directly with an order that already has an orderId. It reports paying and
     * processing before any network call is made.
     */
    fun verifyOrder(
        activity: Activity,
        order: FunnyIAPOrder,
        listener: IPayListener
    ) {
        Logger.logInfo("$TAG=>verifyOrder - 发起支付模拟订单 - orderId:${order.orderId}")
        listener.onPaying()
        // 通知支付进行中
        PayObservable.notifyOnPaymentProcessing(order)
        Logger.logInfo("$TAG=>verifyOrder - 发起验证模拟订单 - orderId:${order.orderId}")
        val request = PostSimOrderStatusRequest(orderId = order.orderId)
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("$TAG=>verifyOrder - 验证模拟订单失败 - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}")
                // On a failed status query, the order status is set to 1 before the listener and
                // observers see the order.
                order.status = 1
                listener.onFail(
                    order,
                    serviceError.code,
                    serviceError.message,
                    serviceError.traceId
                )
                // 通知支付失败
                PayObservable.notifyOnPaymentFailed(
                    order,
                    serviceError.code,
                    serviceError.message,
                    serviceError.traceId
                )
            }

            override fun onSuccess(
                code: Int,
                response: String,
                headers: HashMap<String, Any>
            ) {
                val status = JSONTool.fromJson(response, FunnyIAPOrderStatus::class.java)
                Logger.logInfo("$TAG=>verifyOrder - 验证模拟订单成功 - code:$code, message:$response, headers:$headers")
                // If the body does not parse, the status falls back to 2. onSuccess and the
                // completed notification fire whatever payStatus value arrives.
                order.status = status?.payStatus ?: 2
                listener.onSuccess(code, response, order)
                // 通知支付完成（成功）
                PayObservable.notifyOnPaymentCompleted(order)
            }
        })
    }
}
