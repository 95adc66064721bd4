/*
 * Bridges the host SDK's compliance interface to the anti-addiction service and its dialogs.
 * showHealthAlert builds a ComplianceAlertDialog on the activity's UI thread. startCompliance
 * first installs an observer on FunnyCompliance and then starts the anti-addiction check. The
 * observer forwards each service event to the caller's FunnyComplianceListener and then broadcasts
 * the same event through ComplianceObservable. The open mode lives in ComplianceUiManager and,
 * through it, in ComplianceOpenModeSelector, so every reader sees one shared setting.
 */
package com.belletec.sdk.compliance

import android.app.Activity
import com.belletec.sdk.compliance.dialog.ComplianceAlertDialog
import com.belletec.sdk.compliance.interfaces.IComplianceListener
import com.belletec.sdk.compliance.interfaces.PlayTimeSwitchAccountListener
import com.belletec.sdk.core.compliance.ComplianceOpenMode
import com.belletec.sdk.core.compliance.ComplianceSwitchAccountDispatcher
import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.compliance.FunnyComplianceListener
import com.belletec.sdk.core.compliance.IFunnyCompliance
import com.belletec.sdk.core.compliance.observer.ComplianceObservable
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.utils.Logger

class ComplianceImpl : IFunnyCompliance {

    companion object {
        private const val TAG = "ComplianceImpl"
        /**
         * Static for Java callers. It stores nothing itself: reads and writes go through
         * ComplianceUiManager, which in turn uses ComplianceOpenModeSelector.
         */
        @JvmStatic
        var openMode: ComplianceOpenMode
            get() = ComplianceUiManager.openMode
            set(value) {
                ComplianceUiManager.openMode = value
            }
    }

    override fun showHealthAlert(
        activity: Activity,
        title: String,
        content: String,
        actionString: String,
        onAction: () -> Unit
    ) {
        Logger.logInfo("ComplianceImpl=>showHealthAlert")
        // Dialogs must be built and shown on the UI thread, so callers may invoke this from any
        // thread.
        activity.runOnUiThread {
            val dialog = ComplianceAlertDialog(
                activity = activity,
                title = title,
                content = content,
                actionString = actionString,
                onAction = { alertDialog ->
                    onAction()
                    alertDialog.dismiss()
                }
            )
            dialog.show()
        }
    }

    override fun startCompliance(
        activity: Activity,
        listener: FunnyComplianceListener,
        openMode: ComplianceOpenMode
    ) {
        Logger.logInfo("ComplianceImpl=>startCompliance")
        Logger.logInfo("ComplianceImpl=>startCompliance - openMode:${openMode}")

        // Each call installs a new observer that captures this call's listener. For every event
        // the listener is notified first, then the global ComplianceObservable.
        FunnyCompliance.setObserver(object : IComplianceListener, PlayTimeSwitchAccountListener {
            override fun onResult(result: RealNameCerResult?, error: FComplianceError?) {
                listener.onRealNameCerResult(result, error)
                ComplianceObservable.notifyOnRealNameCerResult(result, error)
            }

            override fun onRetry() {
                listener.onRetryRealNameAuth()
                ComplianceObservable.notifyOnRetryRealNameAuth()
            }

            override fun onNotDuringGameTime() {
                listener.onNotDuringGameTimeNotify()
                ComplianceObservable.notifyOnNotDuringGameTime()
            }

            override fun onNotDuringGameTimeConfirm() {
                listener.onNotDuringGameTimeConfirmClick()
                ComplianceObservable.notifyOnNotDuringGameTimeConfirmClick()
            }

            override fun onGameTimeLeftConfirm(second: Int) {
                listener.onGameTimeLeftConfirmClick(second)
                ComplianceObservable.notifyOnGameTimeLeftConfirmClick(second)
            }

            override fun onCancel() {
                listener.onSwitchOtherAccountClick()
                ComplianceObservable.notifyOnSwitchOtherAccountClick()
            }

            override fun onPlayTimeSwitchAccount() {
                // Switch-account handling is handed to ComplianceSwitchAccountDispatcher with the
                // caller's listener rather than called on it directly.
                ComplianceSwitchAccountDispatcher.dispatch(listener)
                ComplianceObservable.notifyOnLimitSwitchAccountClick()
            }
        })

        // The caller's open mode is the shared one that the real-name form and the alerts read.
        ComplianceUiManager.openMode = openMode
        // Must follow setObserver, so that results produced by the check reach the listener
        // installed above.
        FunnyCompliance.executeAntiAddiction(activity)
    }
}
