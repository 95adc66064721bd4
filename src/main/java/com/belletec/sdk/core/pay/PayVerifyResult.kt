/*
 * Wraps the outcome of a verify request: the raw HTTP code, body and headers on success, or the
 * service error on failure.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError

/**
 * 验单请求的结果。
 */
sealed interface PayVerifyResult {
    data class Success(
        val code: Int,
        val response: String,
        val headers: Map<String, Any?> = emptyMap()
    ) : PayVerifyResult

    data class Failure(
        val error: BaseServiceError
    ) : PayVerifyResult
}
