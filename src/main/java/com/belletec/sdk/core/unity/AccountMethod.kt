package com.belletec.sdk.core.unity

/**
 * Unity Account 相关调用方法
 */
enum class AccountMethod(val methodName: String) {

    /** 打开登录页面 */
    Login("Account.Login"),

    /** 检查防沉迷 */
    CheckAntiAddiction("Account.CheckAntiAddiction"),

    /** 注销游戏账号 */
    Logout("Account.Logout"),

    /** 打开微信小程序游戏 */
    OpenWeChatMiniGame("Account.OpenWeChatMiniGame")
}
