/*
 * Holds the server's reply for a payment order. It carries the result code and message, the
 * internal order id, the prepay id, the payment method, the product, and the Alipay type. WeChat
 * data sits in two nullable WechatParam fields, wechatParam and extendWechat, which stay null when
 * their keys are absent.
 */
package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

data class FunnyPayInfo(
        /**
         * code
         */
        @SerializedName("ret_code")
        var retCode: Int = -1,

        var message: String = "",
        /**
         * 商户订单号(内部生成的订单号)
         */
        @SerializedName("order_id")
        var orderId: String = "",

        /**
         * 支付结果回执唯一标识
         */
        @SerializedName("prepare_id")
        var prepayId: String = "",

        /**
         * 支付信息meta里的cpUin  透传
         */
        var uuid: String = "",

        /**
         * 微信支付的回调信息
         */
        @SerializedName("wechat_params")
        var wechatParam: WechatParam? = null,
        /**
         * 检查订单再次返回的微信支付的回调信息（正式支付）
         */
        @SerializedName("extend_wechat")
        var extendWechat: WechatParam? = null,
        /**
         * 支付方式
         */
        @SerializedName("pay_method")
        var payMethod: String = "",
        /**
         * 支付的商品名称
         */
        @SerializedName("product_id")
        var productId: String = "",
        /**
         * 支付宝支付的类型
         */
        @SerializedName("alipay_method")
        var aliPayMethod: String = "",

        /**
         * 是否使用模拟支付
         */
        @SerializedName("simulate_enable")
        var simulateEnable: Boolean = false
)
