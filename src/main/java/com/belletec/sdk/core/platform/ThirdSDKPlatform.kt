package com.belletec.sdk.core.platform

/**
 * Fully qualified activity class names held as plain strings, so renaming or moving those classes
 * is not caught at compile time.
 */
enum class ThirdSDKPlatform(val className: String) {
    GOOGLE_PLAY("com.belletec.sdk.googleplay.GooglePlayCallbackActivity"),
    FACEBOOK("com.belletec.sdk.facebook.FacebookCallbackActivity"),
    TWITTER("com.belletec.sdk.twitter.TwitterCallbackActivity"),
    WECHAT("com.belletec.sdk.wechat.WxCallbackActivity"),
    QQ("com.belletec.sdk.qq.QQCallbackActivity"),
    TAPTAP("com.xmfunny.funnysdk.taptap.activity.TapTapLoginCallbackActivity"),
    PHONE("com.belletec.sdk.phone.PhoneCallbackActivity"),
    DOUYIN("com.belletec.sdk.douyin.DouyinCallbackActivity");
}
