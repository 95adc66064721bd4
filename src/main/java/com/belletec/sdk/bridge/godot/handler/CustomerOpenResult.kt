package com.belletec.sdk.bridge.godot.handler

/** [CustomerGateway.open] 的结果：成功或失败。 */
internal sealed class CustomerOpenResult {
    /** 后续事件由 SDK 回调单独回灌；本结果只代表打开调用已发出。 */
    object Success : CustomerOpenResult()

    /**
     * @param code 错误 code（[CustomerHandler.ERROR_ACTIVITY_UNAVAILABLE]/[CustomerHandler.ERROR_MODULE_NOT_REGISTERED]/[CustomerHandler.ERROR_OPEN_EXCEPTION]）
     * @param message 调试信息
     */
    data class Failure(val code: Int, val message: String) : CustomerOpenResult()
}
