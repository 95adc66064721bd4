/*
 * Ignores the success flag, code and message it receives and always restarts the login with the
 * activity and callbacks it was built with.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback

internal class LoginRetryHandler(
    private val activity: Activity,
    private val loginCallback: ILoginCallback,
    private val openUICallback: (Boolean) -> Unit
) : (Boolean, Int, String) -> Unit {
    override fun invoke(success: Boolean, code: Int, message: String) {
        LoginManager.startLogin(activity, loginCallback, openUICallback)
    }
}
