package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

/**
 * 微信支付信息数据类
 * 对应微信支付签名信息的JSON结构
 */
data class WechatParam(
    /**
     * 商户号
     */
    @SerializedName("partner_id")
    var partnerId: String = "",

    /**
     * 随机字符串
     */
    @SerializedName("nonce_str")
    var nonceStr: String = "",

    /**
     * 时间戳
     */
    var timestamp: String = "",

    /**
     * 签名值
     */
    var sign: String = "",

    /**
     * 请求包名
     */
    @SerializedName("package_name")
    var packageName: String = ""
)
