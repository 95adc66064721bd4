package com.belletec.sdk.core.unity

/**
 * Unity 全局设置相关调用方法
 */
enum class GlobalMethod(val methodName: String) {

    /** 初始化 */
    Initialize("Initialize"),

    /** 设置语言 */
    SetLanguage("SetLanguage")
}
