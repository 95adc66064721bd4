/*
 * Carries order-verification fields that are sent either as Gson JSON through the SerializedName
 * keys or as a map from getParamMap. Both use the same snake_case keys, so a renamed key must
 * change in both places.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName

class VerifyOrderParam(
    @SerializedName("pay_category") var category: Int = 2,
    @SerializedName("order_id") var orderId: String,
    @SerializedName("device_id") var deviceId: String,
    @SerializedName("receipt") var receipt: String,
    @SerializedName("user_id") var userId: String,
    @SerializedName("app_id") var appId: String,
    @SerializedName("tx_id") var txId: String,
    @SerializedName("product_id") var productId: String,
    @SerializedName("mainland") var mainland: Boolean
) {

    /**
     * Each call builds a new map from the fields' current values; category is 2 unless the caller
     * sets it.
     */
    fun getParamMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["pay_category"] = category
        map["order_id"] = orderId
        map["device_id"] = deviceId
        map["receipt"] = receipt
        map["user_id"] = userId
        map["app_id"] = appId
        map["tx_id"] = txId
        map["product_id"] = productId
        map["mainland"] = mainland
        return map
    }
}
