package com.belletec.sdk.core.web

/**
 * JS 桥接回调接口（通用）
 */
interface IJsBridgeCallback {
    /**
     * 处理 complete 回调事件
     *
     * @param data 回调数据（JSON 字符串）
     */
    fun complete(data: String)

    /**
     * 处理关闭窗口事件
     *
     * @param data 回调数据（JSON 字符串，可能为空）
     */
    fun close(data: String)
}
