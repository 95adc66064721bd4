/*
 * Handles the result of checking a caller-supplied inner token. On success it dismisses loading
 * and passes the token and profile to loginCallback. On failure or cancel it dismisses loading and
 * calls openUICallback with true, so the caller decides whether to show login. When an invitation
 * code is required, it registers a continuation under the state's sessionId before opening the UI.
 * That continuation retries verifyInnerTokenFlow with the stored token and the entered code, and
 * it reports straight to loginCallback.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.IInvitationCodeRequiredCallback
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.invitation.InvitationCodeUiState
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile

/**
 * Inner Token 登录失败或取消时回调 openUI，由调用方决定是否弹出登录界面。
 */
class InnerAutoLoginCallback(
    private val openUICallback: ((Boolean) -> Unit)?,
    private val loginCallback: ILoginCallback,
    private val activity: Activity,
    private val token: String,
) : ILoginCallback, IInvitationCodeRequiredCallback {

    override fun onFail(code: Int, message: String) {
        LoginManager.dismissLoading()
        openUICallback?.invoke(true)
    }

    override fun onCancel(code: Int, message: String) {
        LoginManager.dismissLoading()
        openUICallback?.invoke(true)
    }

    override fun onSuccess(oAuth2Token: OAuth2Token, userProfile: UserProfile) {
        LoginManager.dismissLoading()
        loginCallback.onSuccess(oAuth2Token, userProfile)
    }

    override fun onInvitationCodeRequired(state: InvitationCodeUiState) {
        InvitationCodeFlowManager.replaceContinuation(sessionId = state.sessionId) { invitationCode ->
            LoginManager.verifyInnerTokenFlow(activity, true, token, loginCallback, invitationCode)
        }
        LoginManager.dismissLoading()
        openUICallback?.invoke(true)
    }
}
