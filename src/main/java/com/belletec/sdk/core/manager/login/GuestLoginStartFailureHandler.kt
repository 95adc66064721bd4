/*
 * Handles a failed guest-login start. An invalid-guest error restarts the guest login with its
 * flag set to true, reusing the same activity and callbacks. Any other error goes straight to the
 * caller's failure callback.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.login.error.FunnyAccountError
import com.belletec.sdk.core.model.login.LoginResultModel
import java.util.HashMap

internal class GuestLoginStartFailureHandler(
    private val activity: Activity,
    private val onSuccess: (Int, LoginResultModel, HashMap<String, Any>) -> Unit,
    private val onFailure: (BaseServiceError) -> Unit
) : (BaseServiceError) -> Unit {
    override fun invoke(serviceError: BaseServiceError) {
        // An invalid guest account restarts the guest login with the flag set
        if (serviceError.code == FunnyAccountError.guestInvalid.code) {
            LoginManager.guestLoginStart(activity, true, onSuccess, onFailure)
        } else {
            // Every other code is forwarded with the error object unchanged.
            onFailure(serviceError)
        }
    }
}
