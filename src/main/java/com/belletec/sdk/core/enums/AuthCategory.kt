package com.belletec.sdk.core.enums

/**
 * The login channels of the server config (app_auth_item.category); the keys are the login
 * category codes of LoginCategory.
 */
enum class AuthCategory(val key: Int, val platformName: String) {
    UNKNOWN(-1, "未知登录方式"),
    FACEBOOK(1, "Facebook"),
    TWITTER(2, "Twitter"),
    GOOGLE(3, "Google"),
    WECHAT(7, "WeChat"),
    QQ(8, "QQ"),
    PHONE_LOGIN(9, "Phone"),
    TAP_TAP(10, "TapTap"),
    DOUYIN(14, "抖音"),
    ACCOUNT_PASSWORD(15, "密码登录"),
    GUEST_AUTO_LOGIN(16, "AutoGuest");

    companion object {
        fun isExitAuthCategory(key: Int): Boolean = entries.any { it.key == key && it != UNKNOWN }

        fun fromCode(key: Int): AuthCategory = entries.firstOrNull { it.key == key } ?: UNKNOWN
    }
}
