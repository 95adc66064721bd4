/*
 * The contract a compliance module supplies through ComplianceCoreManager.register. The manager
 * forwards showHealthAlert and startCompliance to it with their arguments unchanged.
 */
package com.belletec.sdk.core.compliance

import android.app.Activity

interface IFunnyCompliance {

    fun showHealthAlert(activity: Activity, title: String, content: String, actionString: String, onAction: () -> Unit)

    fun startCompliance(
        activity: Activity,
        listener: FunnyComplianceListener,
        openMode: ComplianceOpenMode = ComplianceOpenMode.DIALOG
    )
}
