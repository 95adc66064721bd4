/*
 * True only for an active flow awaiting configuration restore with no dialog currently showing.
 */
package com.belletec.sdk.usercenter

internal object UserCenterDialogRecoveryPolicy {
    fun shouldRestore(
        isUserCenterFlowActive: Boolean,
        isChangingConfigurations: Boolean,
        hasShowingDialog: Boolean,
    ): Boolean {
        return isUserCenterFlowActive && isChangingConfigurations && !hasShowingDialog
    }
}
