/*
 * An explicit candidate wins. Otherwise the shared volatile openMode is used, which starts as
 * DIALOG.
 */
package com.belletec.sdk.core.compliance

object ComplianceOpenModeSelector {
    @Volatile
    var openMode: ComplianceOpenMode = ComplianceOpenMode.DIALOG

    fun resolve(candidate: ComplianceOpenMode?): ComplianceOpenMode {
        return candidate ?: openMode
    }
}
