/*
 * Describes each third-party login SDK by a class name, a module name used to build its manifest
 * flag, and a display name.
 */
package com.belletec.sdk.core.platform

/**
 * Only className is public; the other two are read through the methods below.
 */
enum class ThirdSDKPlatform(val className: String, private val moduleName: String, private val displayName: String) {
    GOOGLE_PLAY("com.belletec.sdk.googleplay.GooglePlayCallbackActivity", "googleplay", "Google Play"),
    GOOGLE_CREDENTIALS("", "googlecredentials", "Google"),
    FACEBOOK("com.belletec.sdk.facebook.FacebookCallbackActivity", "facebook", "Facebook"),
    TWITTER("com.belletec.sdk.twitter.TwitterCallbackActivity", "twitter", "Twitter"),
    WECHAT("com.belletec.sdk.wechat.WxCallbackActivity", "wechat", "微信"),
    QQ("com.belletec.sdk.qq.QQCallbackActivity", "qq", "QQ"),
    TAPTAP("com.xmfunny.funnysdk.taptap.activity.TapTapLoginCallbackActivity", "taptap", "TapTap"),
    PHONE("com.belletec.sdk.phone.PhoneCallbackActivity", "phone", "手机号"),
    DOUYIN("com.belletec.sdk.douyin.DouyinCallbackActivity", "douyin", "抖音");

    /** The manifest meta-data flag that says the platform's module is imported. */
    fun getModuleFlag(): String = "com.belletec.sdk.auth.$moduleName"

    /**
     * Returned unchanged, so WECHAT, PHONE and DOUYIN show fixed Chinese labels whatever the
     * device locale.
     */
    fun getDisplayName(): String = displayName
}
