/*
 * Restore is allowed only when a flow is active, a configuration change is pending, and no dialog
 * is showing.
 */
package com.belletec.sdk.privacy

internal object PrivacyDialogRecoveryPolicy {

    fun shouldRestore(
        isPrivacyFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean
    ): Boolean {
        return isPrivacyFlowActive && isChangingConfigurations && !hasShowingDialog
    }
}
