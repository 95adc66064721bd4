/*
 * Receives the create-order HTTP response. Failures go to handleCreateOrderFailure. A successful
 * body is parsed into FunnyPayInfo, its order id is copied onto the local order, and the flow
 * moves on to executePayment. If parsing yields null, the HTTP code and the raw response are
 * reported as a failure.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R

/**
 * 创建订单 HTTP 回调：成功后解析服务端响应、完成下单并进入渠道拉起；失败时交由 handleCreateOrderFailure 处理。
 */
class PayBridgeManagerCreateOrderRequest1(
    private val activity: Activity,
    private val order: FunnyIAPOrder,
    private val listener: IPayListener
) : IHttpListener {
    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>){
        Logger.logInfo("PayBridgeManager=>createOrder - 创建订单失败 - onFailure - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}")
        PayBridgeManager.handleCreateOrderFailure(activity, order, listener, serviceError)
    }

    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>){
        Logger.logInfo("PayBridgeManager=>createOrder - onResponse - code:$code, response:$response, headers$headers")

        // A null result from parsing is treated as a failed order creation in the else branch
        // below.
        val funnyPayInfo = JSONTool.fromJson(response, FunnyPayInfo::class.java)
        Logger.logInfo("PayBridgeManager=>createOrder - onResponse - funnyPayInfo:$funnyPayInfo")

        if(funnyPayInfo != null){
            // 将真实订单号写回本地订单；productId 统一为订单商品 id
            order.orderId = funnyPayInfo.orderId
            // Replaces whatever productId the response carried with the local product id, so the
            // payment step uses the id that was validated earlier.
            funnyPayInfo.productId = order.product.id
            // 先回调 onCreate，再通知观察者订单已创建
            listener.onCreate()
            // Order matters here. onCreate runs before the observer notification, and both run
            // after orderId is set and before executePayment starts the channel payment.
            PayObservable.notifyOnPaymentCreatedOrder(order)
            
            PayBridgeManager.executePayment(activity, order, funnyPayInfo, listener)

        }else{
            // The listener gets the HTTP code with a localized message that embeds the raw
            // response. Observers get the raw response text as their message.
            listener.onFail(
                order,
                code,
                LangUtil.getFunnyString(activity, R.string.funny_pay_create_order_failed_response, response)
            )

            // 同步通知观察者支付失败
            PayObservable.notifyOnPaymentFailed(
                order, 
                code, 
                response
            )
        }
    }
}
