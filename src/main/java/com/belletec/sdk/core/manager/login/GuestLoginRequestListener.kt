/*
 * Adapts the typed results of the guest-login request to two plain function callbacks and logs
 * each outcome first. A failure is forwarded with only the error, and the headers are dropped. A
 * success also clears GuestSettingManager.updateGuestId before it forwards the code, model and
 * headers.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.login.GuestSettingManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.utils.Logger

class GuestLoginRequestListener(
    private val onFailureCallback: (BaseServiceError) -> Unit,
    private val onSuccessCallback: (Int, LoginResultModel, HashMap<String, Any>) -> Unit,
) : IHttpRequestListener<LoginResultModel> {
    override fun onFailure(
        serviceError: BaseServiceError,
        headers: HashMap<String, Any>
    ) {
        Logger.logInfo("LoginManager=>guestLogin - onFailure - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}, headers:${headers}")
        onFailureCallback.invoke(serviceError)
    }

    override fun onSuccess(
        code: Int,
        response: LoginResultModel,
        headers: HashMap<String, Any>
    ) {
        Logger.logInfo("LoginManager=>guestLogin - onSuccess - code:${code}, response:${response}, headers:${headers}")
        // The flag is cleared before the callback runs, so it stays false even if the callback
        // throws.
        GuestSettingManager.isUpdateGuestId = false
        onSuccessCallback.invoke(code, response, headers)
    }
}
