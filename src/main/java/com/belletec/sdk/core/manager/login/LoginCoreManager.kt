/*
 * Routes SDK login requests to one registered login delegate and blocks overlapping attempts.
 * login notifies observers first. If no delegate is registered, it reports the failure through
 * both the callback and the observers. Otherwise it marks a login as in progress, clears any
 * leftover invitation session, and calls the delegate with a wrapper callback that clears the flag
 * before passing on the outcome. logout only notifies observers, and updateLoginProcess lets other
 * code clear the flag.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity

import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.interfaces.ILoginDelegate
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R

import java.util.HashMap

object LoginCoreManager {

    private const val TAG = "LoginBridgeManager"
    /**
     * Set only once a delegate exists and cleared by any delegate outcome or by
     * updateLoginProcess, so a delegate that never calls back blocks all later logins.
     */
    private var isLoginProcess = false
    private var mLoginDelegate: ILoginDelegate? = null

    fun init(activity: Activity) {
        moduleInitReflection(activity, ModuleReflectInfo.Login)
    }

    /**
     * 注册登录模块
     */
    fun register(channel: String, loginDelegate: ILoginDelegate) {
        Logger.logInfo("LoginBridgeManager=>register - channel:$channel")
        // An empty channel leaves the current delegate unchanged; otherwise the latest
        // registration replaces the earlier one.
        if (channel.isEmpty()) return
        mLoginDelegate = loginDelegate
    }

    fun login(
        activity: Activity,
        params: HashMap<String, Any>,
        loginCallback: ILoginCallback,
        openMode: LoginOpenMode = LoginOpenMode.DIALOG
    ) {
        // A second call while a login is in progress returns without invoking the callback or any
        // observer.
        if (isLoginProcess) {
            Logger.logWarn("当前已经有账号在登录中，请勿频繁调用！")
            return
        }
        Logger.logInfo("LoginBridgeManager=>login - start, openMode:$openMode")
        LoginObservable.notifyLoginStarted()
        if (mLoginDelegate == null) {
            Logger.logInfo("LoginBridgeManager=>login - 登录模块未注册，无法打开登录页面，请检查是否导入登录模块")
            loginCallback.onFail(-1, LangUtil.getFunnyString(activity, R.string.funny_login_module_not_registered))
            LoginObservable.notifyLoginFailed(-1, LangUtil.getFunnyString(activity, R.string.funny_login_module_not_registered))
            return
        }
        // The flag is set after the missing-delegate check, so that failure path still allows
        // later logins.
        isLoginProcess = true

        // Defensively clear any stale invitation session before a fresh login.
        if (InvitationCodeFlowManager.currentState() != null) {
            Logger.logInfo("LoginBridgeManager=>login - clear stale invitation session before new login")
            InvitationCodeFlowManager.switchAccount()
        }

        // Observers are not told of the delegate's result here; the wrapper only resets the flag
        // and forwards the outcome to the caller's callback.
        mLoginDelegate?.login(activity, params, object : ILoginCallback {
            override fun onFail(code: Int, message: String) {
                isLoginProcess = false
                loginCallback.onFail(code, message)
            }

            override fun onCancel(code: Int, message: String) {
                isLoginProcess = false
                loginCallback.onCancel(code, message)
            }

            override fun onSuccess(
                oAuth2Token: OAuth2Token,
                userProfile: UserProfile
            ) {
                isLoginProcess = false
                loginCallback.onSuccess(oAuth2Token, userProfile)
            }
        }, openMode)
    }

    /**
     * 登出
     */
    fun logout() {
        LoginObservable.notifyLogout()
    }

    fun updateLoginProcess() {
        isLoginProcess = false
    }
}
