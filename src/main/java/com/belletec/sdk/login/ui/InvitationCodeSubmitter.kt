/*
 * A no-argument function object that asks the view model to submit the invitation code.
 */
package com.belletec.sdk.login.ui

import com.belletec.sdk.login.viewmodel.LoginViewModel

internal class InvitationCodeSubmitter(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.submitInvitationCode()
    }
}
