/*
 * Handles the login entry point. It resets the session when the account agreement has changed,
 * resolves how the login UI should open and hands off to LoginManager, which reports back once
 * loading finishes. Only a completed load opens the UI, either as FunnyLoginActivity or as a
 * dialog through LoginDialogRecoveryManager. In both cases the resolved mode name is added to the
 * parameters passed on.
 */
package com.belletec.sdk.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.interfaces.ILoginDelegate
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.login.LoginOpenModeSelector
import com.belletec.sdk.core.login.agreement.AccountAgreementManager
import com.belletec.sdk.core.manager.login.LoginCoreManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.ui.LoginDialogRecoveryManager
import kotlin.jvm.JvmStatic

class LoginImpl : ILoginDelegate {
    override fun login(
        activity: Activity,
        params: HashMap<String, Any>,
        loginCallback: ILoginCallback,
        openMode: LoginOpenMode
    ) {
        Logger.logInfo("$TAG=>login - openMode:$openMode")
        // An updated agreement logs the current session out before the privacy status is
        // refreshed.
        if (AccountAgreementManager.checkIsAgreementUpdated()) {
            LoginCoreManager.logout()
            AccountAgreementManager.updatePrivacyStatus(activity)
        }

        val showLoading = getShowLoadingFlag(params)
        val resolvedOpenMode = LoginOpenModeSelector.resolve(openMode)
        // Copies params so the caller's map is not changed when the open-mode key is added.
        val callbackParams = HashMap<String, Any>(params).apply {
            put("com.belletec.sdk.login.OPEN_MODE", resolvedOpenMode.name)
        }

        Logger.logInfo("$TAG=>login - showLoading:$showLoading")

        LoginManager.login(activity, showLoading, loginCallback) { isLoadingCompleted ->
            if (!isLoadingCompleted) {
                return@login
            }

            when (resolvedOpenMode) {
                LoginOpenMode.ACTIVITY -> {
                    FunnyLoginActivity.start(activity, callbackParams, loginCallback)
                }

                LoginOpenMode.DIALOG -> {
                    LoginDialogRecoveryManager.show(activity, callbackParams, loginCallback)
                }
            }
        }
    }

    private fun getShowLoadingFlag(params: HashMap<String, Any>): Boolean {
        return try {
            // A missing key or a non-Boolean value throws on the cast, and the flag falls back to
            // false.
            params["show_loading_indicator"] as Boolean
        } catch (e: Exception) {
            Logger.logInfo("$TAG=>getShowLoadingFlag - error:${e.message}")
            false
        }
    }

    companion object {
        private const val TAG = "LoginImpl"
        /**
         * Exposes LoginOpenModeSelector.openMode as a static property for Java callers. Reads and
         * writes go straight through to the selector.
         */
        @JvmStatic
        var openMode: LoginOpenMode
            get() = LoginOpenModeSelector.openMode
            set(value) {
                LoginOpenModeSelector.openMode = value
            }
    }
}
