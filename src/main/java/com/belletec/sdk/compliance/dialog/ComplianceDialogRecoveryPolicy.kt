/*
 * Decides whether to restore a compliance dialog. Every condition must hold, so a showing dialog
 * or an inactive session blocks rebuilding.
 */
package com.belletec.sdk.compliance.dialog

internal object ComplianceDialogRecoveryPolicy {

    fun shouldRestore(
        isComplianceFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean,
        isSessionActive: Boolean
    ): Boolean {
        return isComplianceFlowActive &&
            isChangingConfigurations &&
            !hasShowingDialog &&
            isSessionActive
    }
}
