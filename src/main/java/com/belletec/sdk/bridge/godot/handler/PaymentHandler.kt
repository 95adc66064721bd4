/*
 * Exposes payment operations to Godot script calls: product lookup, purchase, recovery of
 * unfinished orders, and a refund request that is always answered as unsupported. Each handler
 * returns "{}" at once and does its work in a block posted through GodotMainThread. Results arrive
 * later, either as a response keyed by the call's request id (product lookup, missing orders) or
 * as events on the queue (purchase progress, refund). Call params are parsed from JSON into a map
 * and handed to PaymentWireMapper, which builds orders and every outgoing payload. The gateway and
 * the timer are constructor parameters, so both can be replaced.
 */
package com.belletec.sdk.bridge.godot.handler

import com.google.gson.reflect.TypeToken
import com.belletec.sdk.bridge.godot.GodotCall
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

internal class PaymentHandler(
    internal val host: GodotHost,
    internal val queue: GodotEventQueue,
    internal val main: GodotMainThread,
    internal val gateway: PaymentGateway = DefaultPaymentGateway,
    private val timer: PaymentTimer = MainLooperPaymentTimer()
) : GodotHandlerGroup {

    /**
     * Keys are the method names Godot calls; each maps to a handler that takes the GodotCall and
     * returns the immediate reply string.
     */
    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "Payment.QueryProducts" to GodotMethodHandler(::queryProducts),
        "Payment.Purchase" to GodotMethodHandler(::purchase),
        "Payment.CheckMissingOrders" to GodotMethodHandler(::checkMissingOrders),
        "Payment.Refund" to GodotMethodHandler(::refund)
    )

    private fun queryProducts(call: GodotCall): String {
        // The ids are read on the calling thread. An empty list is answered on the main thread
        // without touching the gateway.
        val productIds = PaymentWireMapper.productIds(toMap(call))
        main.post {
            if (productIds.isEmpty()) {
                queue.response(call.requestId, success = true, payload = EMPTY_ARRAY)
                return@post
            }
            gateway.fetchProducts(productIds) { error, products ->
                if (error != null) {
                    // A fetch error is only logged. The caller gets the same success response with
                    // an empty array that it would get for no products.
                    Logger.logWarn("GodotPaymentHandler=>queryProducts - fetch product error:$error")
                    queue.response(call.requestId, success = true, payload = EMPTY_ARRAY)
                    return@fetchProducts
                }
                queue.response(
                    call.requestId,
                    success = true,
                    payload = PaymentWireMapper.productsJson(products.orEmpty())
                )
            }
        }
        return "{}"
    }

    private fun purchase(call: GodotCall): String {
        // Params are parsed on the calling thread, but the order is built later on the main
        // thread.
        val params = toMap(call)
        main.post {
            val orderResult = PaymentWireMapper.buildOrder(params)
            val order = orderResult.order
            if (order == null) {
                // When the mapper returns neither an order nor an error, a fallback code and
                // message are used.
                val (code, message) = orderResult.error
                    ?: (-2007 to "支付订单构造失败")
                postPurchase(PaymentWireMapper.errorJson(code, message))
                return@post
            }
            // PurchaseStarted is queued before gateway.pay is called, so it always comes before
            // the listener's events for this order.
            postPurchase(PaymentWireMapper.simpleMessageJson("PurchaseStarted"))
            gateway.pay(host.activity(), order, payListener(order))
        }
        return "{}"
    }

    /**
     * Every callback becomes a "payment.purchase" event. onCreate and onPaying report the order
     * passed in here, while the later callbacks report the order the gateway hands back. The last
     * argument of purchaseResultJson is 0 for progress and 1 for completion.
     */
    internal fun payListener(order: FunnyIAPOrder): IPayListener {
        return object : IPayListener {
            override fun onCreate() {
                postPurchase(PaymentWireMapper.purchaseResultJson("OrderCreated", order, 0))
            }

            override fun onPaying() {
                postPurchase(PaymentWireMapper.purchaseResultJson("OrderPaying", order, 0))
            }

            override fun onSuccess(statusCode: Int, message: String, order: FunnyIAPOrder) {
                postPurchase(PaymentWireMapper.purchaseResultJson("PurchaseCompleted", order, 1))
            }

            override fun onCancel(order: FunnyIAPOrder, reason: String) {
                postPurchase(
                    PaymentWireMapper.errorJson(
                        -2001,
                        reason.ifEmpty { "用户取消支付" },
                        order
                    )
                )
            }

            override fun onFail(
                order: FunnyIAPOrder,
                errorCode: Int,
                errorMessage: String,
                loggerId: String
            ) {
                // Gateway error codes are translated by PaymentWireMapper.failureCode before they
                // reach Godot, and an empty message falls back to a default text.
                val failureCode = PaymentWireMapper.failureCode(errorCode)
                postPurchase(
                    PaymentWireMapper.errorJson(
                        failureCode,
                        errorMessage.ifEmpty { "支付失败" },
                        order
                    )
                )
            }
        }
    }

    private fun checkMissingOrders(call: GodotCall): String {
        // Without an async request id there is no response to send, so no refresh is started.
        if (!call.isAsync) {
            Logger.logWarn("GodotPaymentHandler=>checkMissingOrders - request_id 为空，无法回调")
            return "{}"
        }
        main.post {
            // lock and completed guard completeOnce, because both the timer and the refresh path
            // may reach it.
            val lock = Any()
            var completed = false
            // Starts as a no-op and is replaced below by the cancel function the timer returns, so
            // completeOnce can stop a pending timeout.
            var cancelTimeout: () -> Unit = {}

            // Responds only once, whichever of refresh, timeout or failure comes first.
            fun completeOnce(orderIds: List<String>) {
                synchronized(lock) {
                    if (completed) return
                    completed = true
                }
                cancelTimeout()
                queue.response(
                    call.requestId,
                    success = true,
                    payload = PaymentWireMapper.missingOrdersJson(orderIds)
                )
            }

            // A failure to read the cache is logged and turned into an empty list, so the timeout
            // and exception paths still respond.
            fun snapshot(): List<String> {
                return runCatching { gateway.missingOrderSnapshot() }
                    .onFailure {
                        Logger.logError("GodotPaymentHandler=>checkMissingOrders - 读取缓存异常: ${it.message}")
                    }
                    .getOrElse { emptyList() }
            }

            // If no refresh result arrives within MISSING_ORDER_TIMEOUT_MS (15,000 ms), the
            // current cache snapshot is sent instead.
            cancelTimeout = timer.schedule(MISSING_ORDER_TIMEOUT_MS) {
                Logger.logWarn("GodotPaymentHandler=>checkMissingOrders - 查询超时，返回当前缓存")
                completeOnce(snapshot())
            }

            try {
                // Whatever thread the gateway calls back on, the result is posted back to the main
                // thread and the list is copied before responding.
                gateway.refreshMissingOrders { orders ->
                    main.post {
                        completeOnce(ArrayList(orders))
                    }
                }
            } catch (e: Exception) {
                Logger.logError("GodotPaymentHandler=>checkMissingOrders - 刷新异常: ${e.message}")
                // A refresh that throws synchronously is answered right away with the cached
                // snapshot.
                completeOnce(snapshot())
            }
        }
        return "{}"
    }

    private fun refund(call: GodotCall): String {
        // Refunds never reach the gateway; instead, a "payment.refund" event carrying the
        // transaction_id param is emitted.
        queue.event(
            KEY_PAYMENT_REFUND,
            PaymentWireMapper.refundUnsupportedJson(call.params.element("transaction_id"))
        )
        return "{}"
    }

    internal fun postPurchase(payload: String) {
        queue.event("payment.purchase", payload)
    }

    /**
     * A null or malformed params JSON yields an empty map rather than an exception.
     */
    private fun toMap(call: GodotCall): Map<String, Any?> {
        val type = object : TypeToken<HashMap<String, Any?>>() {}.type
        return runCatching {
            JSONTool.gson.fromJson<HashMap<String, Any?>>(call.params.json(), type)
        }.getOrNull().orEmpty()
    }

    private companion object {
        const val TAG = "GodotPaymentHandler"
        const val KEY_PAYMENT_REFUND = "payment.refund"
        const val EMPTY_ARRAY = "[]"
        const val MISSING_ORDER_TIMEOUT_MS = 15_000L
    }
}
