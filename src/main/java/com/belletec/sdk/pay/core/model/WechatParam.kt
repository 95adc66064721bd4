/*
 * Gson model of WeChat payment parameters; timestamp and sign keep their field names as JSON keys.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName

data class WechatParam(
    @SerializedName("partner_id") var partnerId: String,
    @SerializedName("nonce_str") var nonceStr: String,
    var timestamp: String,
    var sign: String,
    @SerializedName("package_name") var packageName: String
)
