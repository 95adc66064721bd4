/*
 * Describes one store product as parsed from JSON with Gson. @SerializedName maps each JSON key
 * onto a property; description has no annotation, so it is read from a key of the same name. The
 * price comes in two forms: price holds the whole number from price_in_cents, and displayPrice
 * holds the ready-made text from the key price.
 */
package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

/**
 * priceMicros is a transient field declared in the class body, so Gson skips it by default. It is
 * also left out of equals, hashCode, copy and toString.
 */
data class FunnyIAPProduct(
        /**
         * 商品id
         */
        @SerializedName("product_id")
        var id: String = "",
        /**
         * 商品名字
         */
        @SerializedName("title")
        var name: String = "",
        /**
         * 商品描述
         */
        var description: String = "",

        /**
         * 商品价格(沙盒模拟数据，仅测试环境使用，正式环境无效数据请不要使用)
         */
        @SerializedName("price_in_cents")
        var price: Long = 0L,

        /**
         * 经过格式化的价格
         */
        @SerializedName("price")
        var displayPrice: String = "",

        /**
         * 商品币种
         */
        @SerializedName("currency_code")
        var currencyCode: String = "CNY",
        /**
         * 是否是服务器返回的商品，true表示服务器商品，false表示未出现在服务器返回列表
         */
        @SerializedName("is_from_store")
        var isFromStore: Boolean = false,
        /**
         *  amp 自定义透传
         */
        @SerializedName("extra")
        var extra: String = ""

) {
        /**
         * 商品微价格
         */
        @Transient
        var priceMicros: Long = 0L
}
