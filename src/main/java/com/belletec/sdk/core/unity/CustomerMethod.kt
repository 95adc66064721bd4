package com.belletec.sdk.core.unity

/**
 * Unity Customer 客服相关调用方法
 */
enum class CustomerMethod(val methodName: String) {

    /** 打开客服 */
    Open("Customer.Open")
}
