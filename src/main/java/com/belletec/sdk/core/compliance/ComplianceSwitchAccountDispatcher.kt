/*
 * Sends a switch-account click to exactly one callback: onLimitSwitchAccountClick for limit-aware
 * listeners and onSwitchOtherAccountClick for all others.
 */
package com.belletec.sdk.core.compliance

object ComplianceSwitchAccountDispatcher {
    fun dispatch(listener: FunnyComplianceListener) {
        if (listener is FunnyComplianceLimitSwitchAccountListener) {
            listener.onLimitSwitchAccountClick()
        } else {
            listener.onSwitchOtherAccountClick()
        }
    }
}
