package com.belletec.sdk.core.unity

/**
 * Unity 隐私政策相关调用方法
 */
enum class PrivacyPolicyMethod(val methodName: String) {

    /** 打开隐私政策弹窗 */
    OpenPopup("PrivacyPolicy.OpenPopup"),
    /** 设置同意值 */
    SetAgreeValue("PrivacyPolicy.SetAgreeValue"),

    /** 获取同意值 */
    GetAgreeValue("PrivacyPolicy.GetAgreeValue"),

    /** 设置隐私版本号 */
    SetVersion("PrivacyPolicy.SetVersion"),

    /** 设置协议地址 */
    SetProtocolUrl("PrivacyPolicy.SetProtocolUrl"),

    /** 获取协议地址 */
    GetProtocolUrl("PrivacyPolicy.GetProtocolUrl")
}
