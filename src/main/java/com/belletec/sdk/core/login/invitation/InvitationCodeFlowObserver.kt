/*
 * Gets invitation code flow updates: each state change, which may be null, and a login completion.
 */
package com.belletec.sdk.core.login.invitation

import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile

interface InvitationCodeFlowObserver {
    fun onInvitationCodeStateChanged(state: InvitationCodeUiState?)

    /**
     * Does nothing unless it is overridden.
     */
    fun onInvitationCodeLoginCompleted(
        oAuth2Token: OAuth2Token,
        userProfile: UserProfile
    ) = Unit
}
