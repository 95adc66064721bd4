/*
 * Carries the SDK's app configuration, read from JSON by Gson through the SerializedName keys,
 * with a default for every field. The isMainland and privacyModel properties have no backing
 * fields of their own. They read and write serviceTarget and the four privacy fields, so a change
 * made through either side shows on the other. The per-module maps are private and reach callers
 * only through getConfigByModule.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.enums.ModuleCategory
import java.util.HashMap

data class AppConfigModel(
    @SerializedName("app_id")
    var appId: String = "",

    /**
     * 平台
     * mainland
     * overseas
     */
    @SerializedName("target")
    var serviceTarget: String = "mainland",

    /**
     * wait_protocol_policy
     */
    @SerializedName("wait_protocol_policy")
    var isWaitingPrivacyAgree: Boolean = false,

    /**
     * 渠道
     */
    @SerializedName("channel")
    var channel: String = "",

    /**
     * 当前SDK Version
     */
    @SerializedName("sdk_version")
    val sdkVersion: String = "",

    /**
     * 环境
     * release
     */
    @SerializedName("environment")
    var environment: String = "release",

    /**
     * IAP服务器环境
     * prod
     */
    @SerializedName("iap_environment")
    var iapServiceEnv: String = "prod",

    @SerializedName("ChildProtocolURL")
    var childProtocolURL: String = "",

    @SerializedName("PrivacyProtocolURL")
    var privacyProtocolURL: String = "",

    @SerializedName("TermsOfUseURL")
    var termsOfUseURL: String = "",

    @SerializedName("enableLog")
    var enableLog: Boolean = true,

    @SerializedName("PrivacyVersion")
    var privacyVersion: Int = 0,

    @SerializedName("other_base_url")
    val otherBaseUrl: String = "",

    @SerializedName("language")
    var language: String = "",

    /**
     * wechat
     */
    @SerializedName("config_wechat")
    private val wechatConfig: HashMap<String, Any> = hashMapOf(),

    /**
     * QQ
     */
    @SerializedName("config_qq")
    private val qqConfig: HashMap<String, Any> = hashMapOf(),

    @SerializedName("config_mobile_carrier")
    private val mobileCarrierConfig: HashMap<String, Any> = hashMapOf(),

    @SerializedName("config_taptap")
    private val taptapConfig: HashMap<String, Any> = hashMapOf(),

    @SerializedName("config_douyin")
    private val douyinConfig: HashMap<String, Any> = hashMapOf(),

    @SerializedName("funnydb_key_id")
    val dbId: String = "",

    @SerializedName("funnydb_key_secret")
    val dbSecret: String = "",

    @SerializedName("funnydb_end_point")
    val dbEndPoint: String = ""
) {

    // The comparison ignores case, so "Mainland" reads true, while any other value, including an
    // empty string, reads false. Setting false always stores "overseas".
    var isMainland : Boolean
        get() = if (serviceTarget.equals("mainland", ignoreCase = true)) true else false
        set(value) {
            if (value) {
                serviceTarget = "mainland"
            } else {
                serviceTarget = "overseas"
            }
        }

    // Each read builds a new PrivacyModel from the current four fields. The setter copies those
    // same four fields back, so assigning a model replaces all of them together.
    var privacyModel : PrivacyModel
        get() = PrivacyModel(
            termsOfUseURL = termsOfUseURL,
            privacyProtocolURL = privacyProtocolURL,
            childProtocolURL = childProtocolURL,
            privacyVersion = privacyVersion
        )
        set(value) {
            privacyProtocolURL = value.privacyProtocolURL
            termsOfUseURL = value.termsOfUseURL
            childProtocolURL = value.childProtocolURL
            privacyVersion = value.privacyVersion
        }

    // Only AUTH_DOUYIN returns a stored map, and it is the map this model holds, so edits to it
    // persist here. Every other category gets a new empty map each call.
    fun getConfigByModule(module: ModuleCategory): HashMap<String, Any> {
        when (module) {
            ModuleCategory.AUTH_DOUYIN -> return douyinConfig
            else -> return hashMapOf()
        }
    }
}
