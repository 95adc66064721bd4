/*
 * A no-argument function object that triggers the view model's invitation account switch.
 */
package com.belletec.sdk.login.ui

import com.belletec.sdk.login.viewmodel.LoginViewModel

internal class InvitationAccountSwitcher(private val viewModel: LoginViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.switchInvitationAccount()
    }
}
