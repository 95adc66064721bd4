/*
 * Forwards each entered invitation code string to the view model's updateInvitationCode.
 */
package com.belletec.sdk.login.ui

import com.belletec.sdk.login.viewmodel.LoginViewModel

internal class InvitationCodeUpdater(private val viewModel: LoginViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.updateInvitationCode(code)
    }
}
