/*
 * Click listener for the login-limit dialog shown for a banned account. One button opens customer
 * service, and the other ends the login as failed. The failure goes first to the login callback
 * and then to login observers, followed by a logout notification.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.customer.CustomerCoreManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.VerifyLimitType
import com.belletec.sdk.core.ui.FunnyLoginLimitDialog

class VerifyAccountBannedListener(
    private val activity: Activity,
    private val loginCallback: ILoginCallback
) : FunnyLoginLimitDialog.IOnClickListener {
    override fun onCustomer() {
        CustomerCoreManager.openCustomer(activity, "", "", null)
    }

    override fun onSwitchAccount() {
        loginCallback.onFail(VerifyLimitType.ACCOUNT_BANNED_FAILED.code, "账号已被封禁")
        LoginObservable.notifyLoginFailed(VerifyLimitType.ACCOUNT_BANNED_FAILED.code, "账号已被封禁")
        LoginObservable.notifyLogout()
    }
}
