/*
 * Payment error that passes its code and message on to BaseServiceError.
 */
package com.belletec.sdk.core.pay.model

import com.belletec.sdk.core.base.BaseServiceError

class FunnyPayError (
    /**
     * message
     */
    var msg: String = "",

    var errorCode: Int = 0
): BaseServiceError(errorCode, msg)
