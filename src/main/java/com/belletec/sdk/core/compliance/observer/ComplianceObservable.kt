/*
 * Broadcasts compliance events to every registered IComplianceObserver through a single shared
 * object. Each notify method logs its own name and then uses the inherited notifyEach to run the
 * matching callback on each observer, passing its arguments through unchanged. One exception is
 * the limit-switch-account path, which hands each observer to a separate dispatcher instead of
 * calling an observer method.
 */
package com.belletec.sdk.core.compliance.observer

import com.belletec.sdk.core.compliance.ComplianceSwitchAccountDispatcher
import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.compliance.FunnyComplianceListener
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.observer.BaseObservable
import com.belletec.sdk.core.utils.Logger

object ComplianceObservable : BaseObservable<IComplianceObserver>("ComplianceObservable") {

    /**
     * Both arguments are nullable and are forwarded as they are, so observers must handle either
     * being null.
     */
    fun notifyOnRealNameCerResult(realNameCerResult: RealNameCerResult?, error: FComplianceError?) {
        Logger.logInfo("ComplianceObservable=>notifyOnRealNameCerResult")
        notifyEach { observer ->
            observer.onRealNameCerResult(realNameCerResult, error)
        }
    }

    fun notifyOnRetryRealNameAuth() {
        Logger.logInfo("ComplianceObservable=>notifyOnRetryRealNameAuth")
        notifyEach { observer ->
            observer.onRetryRealNameAuth()
        }
    }


    fun notifyOnNotDuringGameTime() {
        Logger.logInfo("ComplianceObservable=>notifyOnNotDuringGameTime")
        notifyEach { observer ->
            observer.onNotDuringGameTimeNotify()
        }
    }


    fun notifyOnNotDuringGameTimeConfirmClick() {
        Logger.logInfo("ComplianceObservable=>notifyOnNotDuringGameTimeConfirmClick")
        notifyEach { observer ->
            observer.onNotDuringGameTimeConfirmClick()
        }
    }

    /**
     * The second value reaches every observer unchanged.
     */
    fun notifyOnGameTimeLeftConfirmClick(second: Int) {
        Logger.logInfo("ComplianceObservable=>notifyOnGameTimeLeftConfirmClick")
        notifyEach { observer ->
            observer.onGameTimeLeftConfirmClick(second)
        }
    }


    fun notifyOnSwitchOtherAccountClick() {
        Logger.logInfo("ComplianceObservable=>notifyOnSwitchOtherAccountClick")
        notifyEach { observer ->
            observer.onSwitchOtherAccountClick()
        }
    }

    fun notifyOnLimitSwitchAccountClick() {
        Logger.logInfo("ComplianceObservable=>notifyOnLimitSwitchAccountClick")
        // The cast cannot fail because IComplianceObserver extends FunnyComplianceListener;
        // dispatch runs once per observer.
        notifyEach { observer ->
            ComplianceSwitchAccountDispatcher.dispatch(observer as FunnyComplianceListener)
        }
    }
}
