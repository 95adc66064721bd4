/*
 * The two ways a compliance flow can be presented. The startCompliance signatures default to
 * DIALOG.
 */
package com.belletec.sdk.core.compliance

enum class ComplianceOpenMode {
    ACTIVITY,
    DIALOG
}
