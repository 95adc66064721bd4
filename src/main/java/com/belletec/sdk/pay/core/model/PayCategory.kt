/*
 * Payment channels, each with a numeric code and an optional class path; AppleInAppPay has none.
 */
package com.belletec.sdk.pay.core.model

enum class PayCategory(val code: Int, val clzPath: String? = null) {
    AppleInAppPay(1),
    GooglePay(2, "com.belletec.sdk.pay.google.GooglePayService"),
    AliPay(3, "com.belletec.sdk.pay.ali.AliPayService"),
    WechatPay(4, "com.belletec.sdk.pay.wechat.WeChatPayService"),
    /**
     * Sandbox code 99999 sits apart from the channel codes 1 to 4.
     */
    SandboxPay(99999, "com.belletec.sdk.pay.core.sandbox.SandBoxPay"),
}
