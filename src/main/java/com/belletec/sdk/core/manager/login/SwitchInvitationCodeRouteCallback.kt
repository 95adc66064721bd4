/*
 * Adapts the login and invitation-code callback interfaces to a single failure function. Both fail
 * and cancel forward their code and message to it, while success and the invitation-code request
 * are ignored.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.callback.IInvitationCodeRequiredCallback
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.invitation.InvitationCodeUiState
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile

class SwitchInvitationCodeRouteCallback(
    private val onFailure: (Int, String) -> Unit
) : ILoginCallback, IInvitationCodeRequiredCallback {
    /**
     * Left empty, so a successful login produces no call through this adapter.
     */
    override fun onSuccess(oAuth2Token: OAuth2Token, userProfile: UserProfile) {
    }

    override fun onFail(code: Int, message: String) {
        onFailure(code, message)
    }

    override fun onCancel(code: Int, message: String) {
        onFailure(code, message)
    }

    override fun onInvitationCodeRequired(state: InvitationCodeUiState) {
    }
}
