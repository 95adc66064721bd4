package com.belletec.sdk.core.model.config

import com.google.gson.annotations.SerializedName

// 隐私政策配置
data class PrivacyConfigModel(
    @SerializedName("privacy_version") var privacyVersion: Int = 0,   // 隐私政策版本
    @SerializedName("privacy_child_protocol_url") var privacyChildProtocolURL: String = "", // 儿童隐私政策地址
    @SerializedName("privacy_protocol_url") var privacyProtocolURL: String = "",  // 隐私政策地址
    @SerializedName("privacy_terms_of_use_url") var privacyTermsOfUseURL: String = ""  // 服务条款地址
)
