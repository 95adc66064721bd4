/*
 * Wraps a guest-login success callback so that login observers hear of the login and the stored
 * login result is updated before anything else runs.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.LoginResultModel
import java.util.HashMap

internal class GuestLoginStartSuccessHandler(
    private val onSuccess: (Int, LoginResultModel, HashMap<String, Any>) -> Unit
) : (Int, LoginResultModel, HashMap<String, Any>) -> Unit {
    override fun invoke(code: Int, loginResultModel: LoginResultModel, headers: HashMap<String, Any>) {
        LoginObservable.notifyLoginSuccess(loginResultModel)
        AccountManager.updateLoginResultModel(loginResultModel)
        // Called last, so the caller's callback runs after the stored login result is already
        // updated.
        onSuccess(code, loginResultModel, headers)
    }
}
