/*
 * Allows the dialog to be restored only for an active flow after a configuration change, and only
 * when no dialog is already showing.
 */
package com.belletec.sdk.core.ui.dialog

internal object FunnyLoginLimitDialogRecoveryPolicy {
    fun shouldRestore(
        isFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean,
    ): Boolean = isFlowActive && isChangingConfigurations && !hasShowingDialog

}
