/*
 * Reacts to login events by updating account state and starting or stopping background work. A
 * successful verify stores the limit result and starts pay-config updates and the heartbeat. A
 * successful login stores the result and refreshes privacy status against the current activity.
 * Logout stops both tasks and then clears the account; start, failure and cancel only log.
 */
package com.belletec.sdk.core.lifecycle

import com.belletec.sdk.core.login.agreement.AccountAgreementManager
import com.belletec.sdk.core.login.observer.ILoginObserver
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.HeartbeatManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.pay.PayConfigManager
import com.belletec.sdk.core.utils.Logger

class LoginObserverImpl : ILoginObserver {

    companion object {
        private const val TAG = "LoginObserverImpl"
    }

    override fun onLoginStarted() {
        Logger.logInfo("LoginObserverImpl=>onLoginStarted")
    }

    override fun onLoginVerifySuccess(verifyLimitResult: VerifyLimitResult) {
        Logger.logInfo("LoginObserverImpl=>onLoginVerifySuccess - verifyLimitResult:$verifyLimitResult")
        AccountManager.updateVerifyLimitResult(verifyLimitResult)
        // Pay-config updates and the heartbeat start only after verification succeeds. The
        // heartbeat is also started on every foreground event.
        PayConfigManager.startUpdateConfig()
        HeartbeatManager.startRequest()
    }

    override fun onLoginSuccess(loginResultModel: LoginResultModel) {
        Logger.logInfo("LoginObserverImpl=>onLoginSuccess - loginResultModel:$loginResultModel")
        AccountManager.updateLoginResultModel(loginResultModel)
        // Both privacy calls use whatever activity GlobalManager holds at this moment, with the
        // local status updated before the server refresh.
        AccountAgreementManager.updatePrivacyStatus(GlobalManager.getActivity())
        AccountAgreementManager.updatePrivacyFromServer(GlobalManager.getActivity())
    }

    override fun onLoginFailed(code: Int, message: String) {
        Logger.logInfo("LoginObserverImpl=>onLoginFailed - code:$code, message:$message")
    }

    override fun onLoginCancelled() {
        Logger.logInfo("LoginObserverImpl=>onLoginCancelled")
    }

    override fun onLogout() {
        Logger.logInfo("LoginObserverImpl=>onLogout")
        // Background requests stop before AccountManager.logout clears the account state.
        PayConfigManager.stopUpdateConfig()
        HeartbeatManager.stopRequest()
        AccountManager.logout()
    }
}
