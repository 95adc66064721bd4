/*
 * Carries an error code and message, built directly, copied from a base error, or taken from fixed
 * factories; two of the factories share code -1.
 */
package com.belletec.sdk.core.network.error

import com.belletec.sdk.core.base.BaseServiceError

class ServiceError : BaseServiceError {
    constructor(code: Int, message: String) : super(code, message)

    /**
     * The base constructor takes only code and message, so the trace ID is copied here.
     */
    constructor(error: BaseServiceError) : super(error.code, error.message) {
        traceId = error.traceId
    }

    companion object {
        val notNetworkMethod get() = ServiceError(-1, "未找到对应的请求方式")
        val unknownError get() = ServiceError(-1, "遇到未知错误")
        val networkConnectFailed get() = ServiceError(-2100, "网络连接失败")
    }
}
