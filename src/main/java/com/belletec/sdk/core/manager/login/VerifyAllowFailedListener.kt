/*
 * Click listener for the login-limit dialog shown when the account is not allowed to log in. One
 * button opens customer service, and the other fails the login.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.customer.CustomerCoreManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.VerifyLimitType
import com.belletec.sdk.core.ui.FunnyLoginLimitDialog

class VerifyAllowFailedListener(
    private val activity: Activity,
    private val loginCallback: ILoginCallback
) : FunnyLoginLimitDialog.IOnClickListener {
    override fun onCustomer() {
        CustomerCoreManager.openCustomer(activity, "", "", null)
    }

    override fun onSwitchAccount() {
        // The same code and message go to the caller's callback and to login observers, and a
        // logout notification follows, in the same order as the banned-account path.
        loginCallback.onFail(
            VerifyLimitType.ALLOW_FAILED.code,
            "当前账号已被限制登录，请联系客服处理"
        )
        LoginObservable.notifyLoginFailed(
            VerifyLimitType.ALLOW_FAILED.code,
            "当前账号已被限制登录，请联系客服处理"
        )
        LoginObservable.notifyLogout()
    }
}
