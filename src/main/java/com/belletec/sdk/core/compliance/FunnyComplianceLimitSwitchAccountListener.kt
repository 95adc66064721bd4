/*
 * A listener variant whose extra callback ComplianceSwitchAccountDispatcher calls instead of
 * onSwitchOtherAccountClick.
 */
package com.belletec.sdk.core.compliance

interface FunnyComplianceLimitSwitchAccountListener : FunnyComplianceListener {

    fun onLimitSwitchAccountClick()
}
