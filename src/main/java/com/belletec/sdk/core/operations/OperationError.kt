/*
 * Holds the shared error that listeners receive when no operations module has been registered.
 */
package com.belletec.sdk.core.operations

import com.belletec.sdk.core.base.BaseServiceError

class OperationError : BaseServiceError() {
    companion object {
        val moduleNotRegistered =
            BaseServiceError(-1, "运营模块未注册，请检查是否有正常导出运营模块")
    }
}
