/*
 * Allows a restore only while a flow is active, its host is being re-created, and no dialog is
 * showing.
 */
package com.belletec.sdk.core.ui.dialog

internal object FunnyCooldownTipsDialogRecoveryPolicy {
    fun shouldRestore(
        isFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean
    ): Boolean {
        return isFlowActive && isChangingConfigurations && !hasShowingDialog
    }
}
