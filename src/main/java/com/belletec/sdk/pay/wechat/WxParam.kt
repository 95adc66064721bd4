/*
 * Gson-mapped WeChat pay parameters: four fields read snake_case JSON keys, timestamp and sign
 * match their own names, and all default to empty.
 */
package com.belletec.sdk.pay.wechat

import com.google.gson.annotations.SerializedName

data class WxParam(
    @SerializedName("prepare_id")
    var prepareId: String = "",
    @SerializedName("partner_id")
    var partnerId: String = "",
    @SerializedName("nonce_str")
    var nonceStr: String = "",
    @SerializedName("package_name")
    var packageName: String = "",
    var timestamp: String = "",
    var sign: String = ""
)
