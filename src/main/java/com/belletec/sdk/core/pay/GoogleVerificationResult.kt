/*
 * Outcome of a Google verification: Success carries no data, while Failure carries a
 * BaseServiceError.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.base.BaseServiceError

sealed class GoogleVerificationResult {
    object Success : GoogleVerificationResult()
    data class Failure(
        val error: BaseServiceError
    ) : GoogleVerificationResult()
}
