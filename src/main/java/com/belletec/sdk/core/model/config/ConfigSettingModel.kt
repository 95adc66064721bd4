package com.belletec.sdk.core.model.config

import com.google.gson.annotations.SerializedName

/**
 * 应用配置信息的基本相关配置信息
 */
data class ConfigSettingModel(
    /**
     * 渠道号
     */
    @SerializedName("channel")
    var channel: String = "",
    /**
     * 隐私配置信息
     */
    @SerializedName("privacy")
    var privacyConfigModel: PrivacyConfigModel? = null,
    /**
     * 账号协议和隐私配置信息
     */
    @SerializedName("account_agree")
    var accountAgreeModel: AccountAgreeConfigModel? = null
)
