/*
 * Callback that resumes a paused login for one session id.
 */
package com.belletec.sdk.core.login.invitation

internal fun interface InvitationCodeContinuation {

    fun resume(sessionId: Long)
}
