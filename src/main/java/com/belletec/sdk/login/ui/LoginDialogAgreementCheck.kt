/*
 * Returns true only when isAgreementChecked holds exactly true; a null value counts as false.
 */
package com.belletec.sdk.login.ui

internal class LoginDialogAgreementCheck(
    private val dialog: LoginDialog
) : () -> Boolean {
    override fun invoke(): Boolean {
        return dialog.viewModel.isAgreementChecked.value == true
    }
}
