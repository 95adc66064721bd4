/*
 * A compliance error with a code and message kept by BaseServiceError. Factories build the fixed
 * switch-other-account case (-1000) and the not-logged-in case (-999), the latter with a
 * caller-given message.
 */
package com.belletec.sdk.core.compliance

import com.belletec.sdk.core.base.BaseServiceError

class FComplianceError : BaseServiceError {

    companion object {

        const val SWITCH_OTHER_ACCOUNT_CODE = -1000
        const val NOT_LOGGED_IN_CODE = -999

        const val SWITCH_OTHER_ACCOUNT_MESSAGE = "切换其他账号"

        @JvmStatic
        fun switchOtherAccount(): FComplianceError {
            return FComplianceError(SWITCH_OTHER_ACCOUNT_CODE, SWITCH_OTHER_ACCOUNT_MESSAGE)
        }

        @JvmStatic
        fun notLoggedIn(message: String): FComplianceError {
            return FComplianceError(NOT_LOGGED_IN_CODE, message)
        }
    }

    constructor(code: Int, message: String) : super(code, message)

    /**
     * Copies code and message from any BaseServiceError, so errors from other services can be
     * rewrapped as compliance errors.
     */
    constructor(error: BaseServiceError) : this(error.code, error.message)
}
