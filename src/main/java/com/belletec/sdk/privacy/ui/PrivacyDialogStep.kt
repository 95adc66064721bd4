/*
 * The two dialog screens: the main privacy prompt and its reconfirmation.
 */
package com.belletec.sdk.privacy.ui

internal enum class PrivacyDialogStep {
    PRIVACY,
    RECONFIRM
}
