/*
 * Converts the engine's loosely typed payment parameters into SDK order models, and turns payment
 * results back into JSON strings for the engine. Incoming maps go through productIds and
 * buildOrder, which use the private asMap, asLong and asBoolean helpers so that values may arrive
 * as nested maps, JSON strings, numbers or booleans. Outgoing messages all share productInfo and
 * playerModel, so product and player objects have one key layout across purchase, error and
 * missing-order payloads. Native failure codes pass through failureCode before they reach
 * errorJson. The object holds no mutable state, so its calls can come in any order.
 */
package com.belletec.sdk.bridge.godot.handler

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPPayer
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.model.FunnyProductDetail
import com.belletec.sdk.core.pay.model.PaymentMode
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.utils.JSONTool

internal object PaymentWireMapper {

    /**
     * These values go into the "type" field of every outgoing message; TYPE_REFUND_FAILED stays
     * private because only refundUnsupportedJson emits it.
     */
    const val TYPE_PURCHASE_STARTED = "PurchaseStarted"
    const val TYPE_ORDER_CREATED = "OrderCreated"
    const val TYPE_ORDER_PAYING = "OrderPaying"
    const val TYPE_PURCHASE_COMPLETED = "PurchaseCompleted"
    const val TYPE_PURCHASE_FAILED = "PurchaseFailed"
    private const val TYPE_REFUND_FAILED = "RefundFailed"

    /**
     * Values for "purchase_state"; missingOrdersJson always writes PURCHASE_STATE_PURCHASED.
     */
    const val PURCHASE_STATE_PENDING = 0
    const val PURCHASE_STATE_PURCHASED = 1

    /**
     * Codes sent as error.code to the engine side; failureCode maps native codes into this set.
     */
    const val USER_CANCELLED_CODE = -2001
    const val PAYMENT_FAILED_CODE = -2002
    const val NETWORK_ERROR_CODE = -2004
    const val NOT_INITIALIZED_CODE = -2006
    const val INVALID_PARAMETER_CODE = -2007

    private const val NATIVE_NETWORK_CONNECT_FAILED_CODE = -2100

    /**
     * buildOrder fills exactly one of order or error, so callers can branch on errorCode being
     * null.
     */
    internal class OrderResult(
        val order: FunnyIAPOrder? = null,
        val error: Pair<Int, String>? = null
    ) {
        val errorCode: Int?
            get() = error?.first
    }

    fun productIds(parameters: Map<String, Any?>): List<String> {
        // A missing key yields an empty list; a list, an array or a JSON string are all accepted,
        // and null or empty ids are dropped, e.g. ["a", "", null] gives ["a"].
        val value = parameters["product_ids"] ?: return emptyList()
        val ids = when (value) {
            is Iterable<*> -> value.mapNotNull { it?.toString() }
            is Array<*> -> value.mapNotNull { it?.toString() }
            is String -> JSONTool.stringToList(value)
            else -> emptyList()
        }
        return ids.filter { it.isNotEmpty() }
    }

    /**
     * Each detail is written with productInfo's defaults, so is_from_store is always true and no
     * "extra" key appears.
     */
    fun productsJson(details: List<FunnyProductDetail>): String {
        val array = JsonArray()
        details.forEach {
            array.add(
                productInfo(
                    id = it.id,
                    title = it.name,
                    description = it.description,
                    price = it.displayPrice,
                    priceInCents = it.price,
                    currencyCode = it.currencyCode
                )
            )
        }
        return array.toString()
    }

    /**
     * The product id is checked before the player model, so a call missing both reports only the
     * ProductId error.
     */
    fun buildOrder(parameters: Map<String, Any?>): OrderResult {
        val productInfo = parameters.asMap("product_info")
        val productId = productInfo["product_id"]?.toString().orEmpty()
        if (productId.isEmpty()) {
            return OrderResult(error = INVALID_PARAMETER_CODE to "ProductId 不能为空")
        }

        val playerModel = parameters.asMap("player_model")
        if (playerModel.isEmpty()) {
            return OrderResult(error = INVALID_PARAMETER_CODE to "PlayerModel 不能为空")
        }

        // Picks the payment type below; the string "1" reads as false here, but the number 1 reads
        // as true.
        val fromStore = productInfo.asBoolean("is_from_store")
        // The same extra string goes into both the product and the order.
        val extra = productInfo["extra"]?.toString().orEmpty()
        val product = FunnyIAPProduct(
            id = productId,
            name = productInfo["title"]?.toString().orEmpty(),
            description = productInfo["description"]?.toString().orEmpty(),
            price = productInfo.asLong("price_in_cents"),
            displayPrice = productInfo["price"]?.toString().orEmpty(),
            currencyCode = productInfo["currency_code"]?.toString() ?: "CNY",
            extra = extra
        )
        val payer = FunnyIAPPayer(
            id = playerModel["player_id"]?.toString().orEmpty(),
            name = playerModel["player_nickname"]?.toString().orEmpty(),
            serverInfo = playerModel["server"]?.toString() ?: ""
        )
        return OrderResult(
            order = FunnyIAPOrder(
                product = product,
                payer = payer,
                payment = (if (fromStore) PaymentType.googlePay else PaymentType.wechatPay).code,
                extra = extra
            )
        )
    }

    fun simpleMessageJson(type: String): String {
        return JsonObject().apply {
            addProperty("type", type)
        }.toString()
    }

    /**
     * A null transactionId is written as JSON null, so the key is always present.
     */
    fun refundUnsupportedJson(transactionId: JsonElement?): String {
        return JsonObject().apply {
            addProperty("type", TYPE_REFUND_FAILED)
            add("transaction_id", transactionId ?: JsonNull.INSTANCE)
            add("error", JsonObject().apply {
                addProperty("code", PAYMENT_FAILED_CODE)
                addProperty("message", "当前平台不支持退款申请")
            })
        }.toString()
    }

    fun refundUnsupportedJson(transactionId: String): String {
        // Serializes the string with JSONTool and parses the result back into a JsonElement, then
        // hands it to the element overload.
        return refundUnsupportedJson(JsonParser.parseString(JSONTool.toJson(transactionId)))
    }

    fun purchaseResultJson(
        type: String,
        order: FunnyIAPOrder,
        purchaseState: Int,
        purchaseTime: Long = System.currentTimeMillis()
    ): String {
        return JsonObject().apply {
            addProperty("type", type)
            add("product_info", orderProductInfo(order))
            add("player_model", playerModel(order.payer))
            addProperty("order_id", order.orderId)
            addProperty("purchase_time", purchaseTime)
            addProperty("purchase_state", purchaseState)
            addProperty("payment_mode", order.paymentMode.wireValue)
        }.toString()
    }

    /**
     * With no order, product_info and player_model become JSON null and payment_mode uses
     * PaymentMode.Unknown.
     */
    fun errorJson(code: Int, message: String, order: FunnyIAPOrder? = null): String {
        return JsonObject().apply {
            addProperty("type", TYPE_PURCHASE_FAILED)
            add("product_info", order?.let(::orderProductInfo) ?: JsonNull.INSTANCE)
            add("player_model", order?.let { playerModel(it.payer) } ?: JsonNull.INSTANCE)
            addProperty("payment_mode", (order?.paymentMode ?: PaymentMode.Unknown).wireValue)
            add("error", JsonObject().apply {
                addProperty("code", code)
                addProperty("message", message)
            })
        }.toString()
    }

    fun missingOrdersJson(rawOrders: List<String>): String {
        val array = JsonArray()
        rawOrders.forEach { raw ->
            val result = runCatching {
                JSONTool.fromJson(raw, FunnyPayResultInfo::class.java)
            }.getOrNull() ?: return@forEach
            array.add(JsonObject().apply {
                // The stored record carries only a product id, so the other product fields are
                // placeholders, with currency fixed to CNY.
                add(
                    "product_info",
                    productInfo(
                        id = result.productId,
                        title = "",
                        description = "",
                        price = "",
                        priceInCents = 0L,
                        currencyCode = "CNY"
                    )
                )
                // The record has no payer, so player_model is always null here.
                add("player_model", JsonNull.INSTANCE)
                addProperty("order_id", result.orderId)
                addProperty(
                    "purchase_time",
                    if (result.purchaseTime > 0) result.purchaseTime else System.currentTimeMillis()
                )
                addProperty("purchase_state", PURCHASE_STATE_PURCHASED)
                // Recovered orders are always reported as Formal payments.
                addProperty("payment_mode", PaymentMode.Formal.wireValue)
            })
        }
        return array.toString()
    }

    // Maps native failure codes onto the codes exposed to the engine side.
    fun failureCode(code: Int): Int {
        // For example, -2100 becomes -2004, 0 becomes -2002, and any other code such as -2001
        // passes through unchanged.
        return when (code) {
            NATIVE_NETWORK_CONNECT_FAILED_CODE -> NETWORK_ERROR_CODE
            0 -> PAYMENT_FAILED_CODE
            else -> code
        }
    }

    /**
     * is_from_store is derived back from the payment type, which mirrors the choice made in
     * buildOrder.
     */
    private fun orderProductInfo(order: FunnyIAPOrder): JsonObject {
        val product = order.product
        return productInfo(
            id = product.id,
            title = product.name,
            description = product.description,
            price = product.displayPrice,
            priceInCents = product.price,
            currencyCode = product.currencyCode,
            isFromStore = order.paymentType == PaymentType.googlePay,
            extra = order.extra
        )
    }

    /**
     * Key "extra" is written only when extra is non-null, and is_from_store defaults to true for
     * callers that omit it.
     */
    private fun productInfo(
        id: String,
        title: String,
        description: String,
        price: String,
        priceInCents: Long,
        currencyCode: String,
        isFromStore: Boolean = true,
        extra: String? = null
    ): JsonObject {
        return JsonObject().apply {
            addProperty("product_id", id)
            addProperty("title", title)
            addProperty("description", description)
            addProperty("price", price)
            addProperty("price_in_cents", priceInCents)
            addProperty("currency_code", currencyCode)
            addProperty("is_from_store", isFromStore)
            if (extra != null) addProperty("extra", extra)
        }
    }

    private fun playerModel(payer: FunnyIAPPayer): JsonObject {
        return JsonObject().apply {
            addProperty("player_id", payer.id)
            addProperty("player_nickname", payer.name)
            addProperty("server", payer.serverInfo)
        }
    }

    /**
     * Nested maps keep only entries with String keys, and JSON strings are parsed; any other value
     * gives an empty map, which buildOrder treats as missing.
     */
    private fun Map<String, Any?>.asMap(key: String): Map<String, Any?> {
        return when (val value = this[key]) {
            is Map<*, *> -> value.entries
                .filter { it.key is String }
                .associate { it.key as String to it.value }
            is String -> JSONTool.jsonToMapAny(value)
            else -> emptyMap()
        }
    }

    /**
     * Numbers are truncated toward zero, strings are parsed as doubles first, and anything else
     * gives 0.
     */
    private fun Map<String, Any?>.asLong(key: String): Long {
        return when (val value = this[key]) {
            is Number -> value.toLong()
            is String -> value.toDoubleOrNull()?.toLong() ?: 0L
            else -> 0L
        }
    }

    /**
     * Only "true" matches among strings, case-insensitively, any non-zero number is true, and a
     * missing key is false.
     */
    private fun Map<String, Any?>.asBoolean(key: String): Boolean {
        return when (val value = this[key]) {
            is Boolean -> value
            is String -> value.equals("true", ignoreCase = true)
            is Number -> value.toInt() != 0
            else -> false
        }
    }
}
