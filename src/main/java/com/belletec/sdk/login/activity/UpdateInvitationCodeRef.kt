/*
 * Passes each entered invitation code string straight to the login view model's
 * updateInvitationCode.
 */
package com.belletec.sdk.login.activity

import com.belletec.sdk.login.viewmodel.LoginViewModel

class UpdateInvitationCodeRef(private val receiver: LoginViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        receiver.updateInvitationCode(code)
    }
}
