/*
 * Rebuild only for an active flow after a configuration change, when no dialog is showing.
 */
package com.belletec.sdk.login.ui

object LoginDialogRecoveryPolicy {
    fun shouldRestore(
        isFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean,
    ): Boolean {
        return isFlowActive && isChangingConfigurations && !hasShowingDialog
    }
}
