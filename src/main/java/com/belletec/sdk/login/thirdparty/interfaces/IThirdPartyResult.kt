/*
 * Callback for a third-party login's outcome: a success result, a failure code and message, or a
 * cancel.
 */
package com.belletec.sdk.login.thirdparty.interfaces

import com.belletec.sdk.core.model.login.LoginResultModel

interface IThirdPartyResult {
    fun onSuccess(result: LoginResultModel)

    fun onFailed(code: Int, msg: String)

    fun onCancel()
}
