/*
 * Lists the login platforms with a name and numeric code each, and maps those signed in through a
 * third-party SDK to their ThirdSDKPlatform.
 */
package com.belletec.sdk.core.platform

enum class AuthPlatform(val platformName: String, val code: Int) {
    NONE("none",-1),
    GOOGLE_PLAY("google",3),
    /**
     * Shares both name and code with GOOGLE_PLAY, so only the constant itself, not these fields,
     * tells the two apart.
     */
    GOOGLE_CREDENTIALS("google",3),
    FACEBOOK("facebook", 1),
    TWITTER("twitter",2),
    WECHAT("wechat", 7),
    QQ("qq", 8),
    TAPTAP("taptap",10),
    PHONE("phone",13),
    DOUYIN("douyin",14),
    GUEST("guest",5),
    ACCOUNT_PASSWORD("account_password", 15),
    PHONE_CODE("phone_code", 9);

    /** The third-party SDK that signs in on this platform; none for the SDK's own logins. */
    fun getSdkPlatform(): ThirdSDKPlatform? = when (this) {
        GOOGLE_PLAY -> ThirdSDKPlatform.GOOGLE_PLAY
        GOOGLE_CREDENTIALS -> ThirdSDKPlatform.GOOGLE_CREDENTIALS
        FACEBOOK -> ThirdSDKPlatform.FACEBOOK
        TWITTER -> ThirdSDKPlatform.TWITTER
        WECHAT -> ThirdSDKPlatform.WECHAT
        QQ -> ThirdSDKPlatform.QQ
        TAPTAP -> ThirdSDKPlatform.TAPTAP
        PHONE -> ThirdSDKPlatform.PHONE
        DOUYIN -> ThirdSDKPlatform.DOUYIN
        NONE, GUEST, ACCOUNT_PASSWORD, PHONE_CODE -> null
    }
}
