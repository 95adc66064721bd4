/*
 * Passes an oversea login message, possibly null, to the dialog's showToast.
 */
package com.belletec.sdk.login.ui

internal class OverseaLoginToast(private val dialog: LoginDialog) : (String?) -> Unit {
    override fun invoke(message: String?) {
        dialog.showToast(message)
    }
}
