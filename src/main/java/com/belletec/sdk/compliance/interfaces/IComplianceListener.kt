/*
 * Declares the callbacks a compliance flow reports through: play-time prompts, cancel, retry, and
 * a final real-name result or error.
 */
package com.belletec.sdk.compliance.interfaces

import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.model.login.RealNameCerResult

import java.io.Serializable

interface IComplianceListener : Serializable {
    fun onGameTimeLeftConfirm(second: Int)
    fun onNotDuringGameTimeConfirm()
    fun onNotDuringGameTime()
    fun onCancel()
    fun onRetry()
    fun onResult(result: RealNameCerResult?, error: FComplianceError?)
}
