/*
 * Order-creation parameters that Gson serializes under their annotated names, and that getParamMap
 * copies into a HashMap with the same keys.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * Defaults set pay_category to 2 and quantity to 1; every other field starts as an empty string.
 */
data class CreateOrderParam(
    @SerializedName("pay_category")
    var payCategory: Int = 2,
    @SerializedName("game_uid")
    var gameUid: String = "",
    @SerializedName("game_area")
    var gameArea: String = "",
    @SerializedName("game_nickname")
    var gameNickName: String = "",
    @SerializedName("product_name")
    var productName: String = "",
    @SerializedName("quantity")
    var quantity: Int = 1,
    @SerializedName("product_id")
    var productId: String = "",
    @SerializedName("money")
    var money: String = "",
    @SerializedName("currency")
    var currency: String = "",
    @SerializedName("device_id")
    var deviceId: String = "",
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("extra")
    var extra: String = "",
    @SerializedName("app_id")
    var appId: String = ""
) {
    /**
     * Builds a new map on each call. pay_category and quantity stay Int values while the rest are
     * strings, so a renamed or added field must change both in its SerializedName and here to keep
     * the two forms matching.
     */
    fun getParamMap(): HashMap<String, Any> {
        val mapPayParam = HashMap<String, Any>()
        mapPayParam["pay_category"] = payCategory
        mapPayParam["game_uid"] = gameUid
        mapPayParam["game_area"] = gameArea
        mapPayParam["game_nickname"] = gameNickName
        mapPayParam["product_name"] = productName
        mapPayParam["quantity"] = quantity
        mapPayParam["product_id"] = productId
        mapPayParam["money"] = money
        mapPayParam["currency"] = currency
        mapPayParam["device_id"] = deviceId
        mapPayParam["user_id"] = userId
        mapPayParam["extra"] = extra
        mapPayParam["app_id"] = appId
        return mapPayParam
    }
}
