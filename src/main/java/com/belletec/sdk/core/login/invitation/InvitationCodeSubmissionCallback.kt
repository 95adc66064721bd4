/*
 * Carries one submission result: success, or an error code with an optional message.
 */
package com.belletec.sdk.core.login.invitation

internal interface InvitationCodeSubmissionCallback {
    fun onSuccess()

    fun onFailure(code: Int, message: String?)
}
