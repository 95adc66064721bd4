package com.belletec.sdk.core.model.config

import com.google.gson.annotations.SerializedName

/**
 * 账号协议和隐私配置信息
 */
data class AccountAgreeConfigModel(
    /**
     * 账号协议版本
     */
    @SerializedName("account_agree_version")
    var accountAgreeVersion: Int = 0,
    /**
     * 账号用户协议地址
     */
    @SerializedName("account_terms_of_use_url")
    var accountTermsOfUseURL: String = "",
    /**
     * 账号儿童隐私保护协议地址
     */
    @SerializedName("account_child_protocol_url")
    var accountChildProtocolURL: String = "",
    /**
     * 账号协议地址
     */
    @SerializedName("account_protocol_url")
    var accountProtocolURL: String = ""
)
