/*
 * Callback that resumes a paused login for one session id.
 */
package com.belletec.sdk.core.login.invitation

internal interface InvitationCodeContinuation {

    fun resume(sessionId: Long)
}
