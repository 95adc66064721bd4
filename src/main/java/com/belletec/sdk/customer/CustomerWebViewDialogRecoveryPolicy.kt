/*
 * Restores only when a flow is active, its owner is being recreated and no dialog is already
 * showing.
 */
package com.belletec.sdk.customer

internal object CustomerWebViewDialogRecoveryPolicy {

    fun shouldRestore(
        isCustomerFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean,
    ): Boolean {
        return isCustomerFlowActive && isChangingConfigurations && !hasShowingDialog
    }
}
