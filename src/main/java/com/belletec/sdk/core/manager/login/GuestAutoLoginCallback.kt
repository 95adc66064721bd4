/*
 * Bridges the result of an inner-token check started after a guest login back to the caller. On
 * success it dismisses loading and forwards the token and profile to loginCallback. On failure,
 * cancel or an invitation-code request it dismisses loading and calls openUICallback with true.
 * For an invitation code it first registers a continuation under the state's sessionId. That
 * continuation reruns verifyInnerTokenFlow with the same guest access token and the entered code,
 * and it reports to loginCallback directly.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.IInvitationCodeRequiredCallback
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.invitation.InvitationCodeUiState
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile

/**
 * Guest 自动匹配 InnerToken 登录回调。
 * 若 innerToken 已无效，回退 open UI，并为后续邀请码续接替换 continuation。
 */
class GuestAutoLoginCallback(
    private val openUICallback: ((Boolean) -> Unit)?,
    private val loginCallback: ILoginCallback,
    private val activity: Activity,
    private val loginResultModel: LoginResultModel,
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
        // The continuation is registered before the UI opens, so a code entered there has
        // something to resume.
        InvitationCodeFlowManager.replaceContinuation(sessionId = state.sessionId) { invitationCode ->
            LoginManager.verifyInnerTokenFlow(activity, true, loginResultModel.innerToken.accessToken, loginCallback, invitationCode)
        }
        LoginManager.dismissLoading()
        openUICallback?.invoke(true)
    }
}
