/*
 * The callbacks a compliance flow reports through. onRealNameCerResult can receive a null result
 * together with an error, as ComplianceCoreManager sends when no module is registered.
 */
package com.belletec.sdk.core.compliance

import com.belletec.sdk.core.model.login.RealNameCerResult

interface FunnyComplianceListener {

    fun onRetryRealNameAuth()

    fun onSwitchOtherAccountClick()

    fun onRealNameCerResult(realNameCerResult: RealNameCerResult?, error: FComplianceError?)

    fun onNotDuringGameTimeNotify()

    fun onGameTimeLeftConfirmClick(second: Int)

    fun onNotDuringGameTimeConfirmClick()
}
