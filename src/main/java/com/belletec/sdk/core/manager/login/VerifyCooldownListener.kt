/*
 * Click listener for the cooldown tips dialog. Reactivating reruns the inner-token check with the
 * same activity, quick-login flag, token and callback. Switching account ends the login as failed
 * with the cooldown code, reports it to the callback and observers, and then notifies a logout.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.VerifyLimitType
import com.belletec.sdk.core.ui.FunnyCooldownTipsDialog

class VerifyCooldownListener(
    private val activity: Activity,
    private val quickLoginFlag: Boolean,
    private val token: String,
    private val loginCallback: ILoginCallback
) : FunnyCooldownTipsDialog.IOnClickListener {
    override fun onReactivated() {
        LoginManager.verifyInnerTokenFlow(activity, quickLoginFlag, token, loginCallback)
    }

    override fun onSwitchAccount() {
        loginCallback.onFail(VerifyLimitType.ACCOUNT_IN_COOL_DOWN_FAILED.code, "账号处于冷静期")
        LoginObservable.notifyLoginFailed(VerifyLimitType.ACCOUNT_IN_COOL_DOWN_FAILED.code, "账号处于冷静期")
        LoginObservable.notifyLogout()
    }
}
