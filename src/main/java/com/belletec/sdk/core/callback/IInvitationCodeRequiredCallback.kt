/*
 * Receives the invitation code UI state whenever an invitation code is needed.
 */
package com.belletec.sdk.core.callback

import com.belletec.sdk.core.login.invitation.InvitationCodeUiState

/**
 * 邀请码需求回调接口
 */
interface IInvitationCodeRequiredCallback {
    fun onInvitationCodeRequired(state: InvitationCodeUiState)
}
