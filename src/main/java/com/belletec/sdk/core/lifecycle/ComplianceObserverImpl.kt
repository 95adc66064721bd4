/*
 * Implements the compliance observer with empty bodies, so every notification, from game-time
 * prompts to real-name results and retries, is accepted and ignored.
 */
package com.belletec.sdk.core.lifecycle

import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.compliance.observer.IComplianceObserver
import com.belletec.sdk.core.model.login.RealNameCerResult

class ComplianceObserverImpl: IComplianceObserver{
    override fun onGameTimeLeftConfirmClick(second: Int) {
    }

    override fun onNotDuringGameTimeNotify() {
    }

    override fun onNotDuringGameTimeConfirmClick() {
    }

    override fun onSwitchOtherAccountClick() {
    }

    /**
     * The result and the error are both dropped, so nothing here reacts to certification outcomes.
     */
    override fun onRealNameCerResult(
        realNameCerResult: RealNameCerResult?,
        error: FComplianceError?
    ) {
    }

    override fun onRetryRealNameAuth() {
    }
}
