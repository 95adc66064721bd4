package com.belletec.sdk.core.unity

/**
 * Unity 个人中心相关调用方法
 */
enum class PersonalCenterMethod(val methodName: String) {

    /** 打开个人中心 */
    Open("PersonalCenter.Open")
}
