/*
 * Builds one JSON payload per payment stage (start, order creation and completion) from a
 * FunnyIAPOrder and passes it, with its event name, to reportEvent inherited from
 * BaseAnalysisReport. Each stage repeats the same product fields. Later stages add the order id
 * and method, and completion also adds status, code and message. Every method logs its input and
 * then the final payload. Each one catches any exception, so a reporting failure never reaches the
 * payment flow that called it.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseAnalysisReport
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.utils.Logger
import org.json.JSONObject

/**
 * <p>
 *     支付分析上报
 * </p>
 * <br>
 *
 */
object AnalysisReportManager : BaseAnalysisReport() {

    /**
     * 充值开始
     *
     * 需要上报的数据：
     * - product_id, product_name, unit_price, quantity, amount, currency
     */
    fun chargeStart(order: FunnyIAPOrder) {
        try {
            // The input is logged before the payload is built, so it still appears in the log when
            // a later step throws and the catch drops the event.
            Logger.logInfo("AnalysisReportManager=>chargeStart - input orderId:${order.orderId}, productId:${order.product.id}, productName:${order.product.name}, price:${order.product.price}, quantity:${order.quantity}, currency:${order.product.currencyCode}, paymentType:${order.paymentType}")
            
            val eventName = "charge_start"
            val paramsData = JSONObject().apply {
                put("#product_id", order.product.id)
                put("product_name", order.product.name)
                put("#unit_price", order.product.price)
                put("#quantity", order.quantity)
                // The amount is derived, not read from the order: a unit price of 600 with
                // quantity 2 reports #amount 1200, in whatever unit product.price holds.
                put("#amount", order.product.price * order.quantity)
                put("#currency", order.product.currencyCode)
            }
            
            val postParams = paramsData.toString()
            Logger.logInfo("AnalysisReportManager=>chargeStart - event:$eventName, payload:$postParams")
            reportEvent(eventName, postParams)

        } catch (e: Exception) {
            // Only the exception message is logged; the event is dropped and nothing propagates to
            // the caller.
            Logger.logInfo("AnalysisReportManager=>chargeStart - error:${e.message}")
        }
    }

    /**
     * 生成订单
     *
     * 需要上报的数据：
     * - product_id, product_name, unit_price, quantity, amount, currency, order_id, method
     */
    fun chargeOrder(order: FunnyIAPOrder) {
        try {
            Logger.logInfo("AnalysisReportManager=>chargeOrder - input orderId:${order.orderId}, productId:${order.product.id}, productName:${order.product.name}, price:${order.product.price}, quantity:${order.quantity}, currency:${order.product.currencyCode}, paymentType:${order.paymentType}")
            
            val eventName = "charge_order"
            val paramsData = JSONObject().apply {
                put("#product_id", order.product.id)
                put("product_name", order.product.name)
                put("#unit_price", order.product.price)
                put("#quantity", order.quantity)
                put("#amount", order.product.price * order.quantity)
                put("#currency", order.product.currencyCode)
                // The order id and method appear from this stage on; the charge_start payload
                // carries neither.
                put("#order_id", order.orderId)
                put("#method", order.paymentType.paymentName)
            }
            
            val postParams = paramsData.toString()
            Logger.logInfo("AnalysisReportManager=>chargeOrder - event:$eventName, payload:$postParams")
            reportEvent(eventName, postParams)

        } catch (e: Exception) {
            Logger.logInfo("AnalysisReportManager=>chargeOrder - error:${e.message}")
        }
    }

    /**
     * 支付完成
     * 需要上报的数据：
     * - product_id, product_name, unit_price, quantity, amount, currency, order_id, method, order_status, return_code, return_message
     */
    fun chargeComplete(
        order: FunnyIAPOrder,
        code: Int,
        message: String,
        isCanceled: Boolean = false
    ) {
        try {
            Logger.logInfo("AnalysisReportManager=>chargeComplete - input orderId:${order.orderId}, productId:${order.product.id}, productName:${order.product.name}, price:${order.product.price}, quantity:${order.quantity}, currency:${order.product.currencyCode}, paymentType:${order.paymentType}, code:$code, message:$message, isCanceled:$isCanceled")
            
            val eventName = "charge_complete"
            val paramsData = JSONObject().apply {
                put("#product_id", order.product.id)
                put("product_name", order.product.name)
                put("#unit_price", order.product.price)
                put("#quantity", order.quantity)
                put("#amount", order.product.price * order.quantity)
                put("#currency", order.product.currencyCode)
                put("#order_id", order.orderId)
                put("#method", order.paymentType.paymentName)

                // This is checked first, so code 200 counts as success even when isCanceled is
                // true. In that case the order's own status is reported and the caller's message
                // is replaced by a fixed success text.
                if (code == 200) {
                    put("order_status", order.status)
                    put("return_code", 200)
                    put("return_message", "支付成功")
                } else if (isCanceled) {
                    // This branch is reached only for non-200 codes with isCanceled true. It
                    // reports the fixed order_status 3 with the caller's code and message.
                    put("order_status", 3)
                    put("return_code", code)
                    put("return_message", message)
                } else {
                    // Every other non-200 code reports the fixed order_status 2; for example, code
                    // 500 with isCanceled false ends here.
                    put("order_status", 2)
                    put("return_code", code)
                    put("return_message", message)
                }
            }
            
            val postParams = paramsData.toString()
            Logger.logInfo("AnalysisReportManager=>chargeComplete - event:$eventName, payload:$postParams")
            reportEvent(eventName, postParams)

        } catch (e: Exception) {
            Logger.logInfo("AnalysisReportManager=>chargeComplete - error:${e.message}")
        }
    }

    /**
     * 获取支付方式名称
     */
    fun getPaymentMethodName(paymentType: PaymentType): String {
        // Only the three listed payment types get display names; any other type yields an empty
        // string.
        return when (paymentType) {
            PaymentType.wechatPay -> "微信支付"
            PaymentType.aliPay -> "支付宝"
            PaymentType.googlePay -> "谷歌支付"
            else -> ""
        }
    }
}
