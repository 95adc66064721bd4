/*
 * Why the customer-service page could not be opened: a code and a message kept by
 * BaseServiceError. moduleNotRegistered is the error sent when no customer module registered.
 */
package com.belletec.sdk.core.customer

import com.belletec.sdk.core.base.BaseServiceError

class CustomerError(code: Int, message: String) : BaseServiceError(code, message) {
    companion object {
        const val MODULE_NOT_REGISTERED_CODE = -1

        fun moduleNotRegistered() = CustomerError(MODULE_NOT_REGISTERED_CODE, "客服模块未注册")
    }
}
