/*
 * Decides which phone-auth result codes PhoneAuth reports through onCancel rather than as
 * failures.
 */
package com.belletec.sdk.login.thirdparty

internal object PhoneAuthResultPolicy {

    fun shouldTreatAsUserCancel(resultCode: String): Boolean =
        resultCode == "700000" ||
            resultCode == "700011" ||
            resultCode == "700001" ||
            resultCode == "700010"
}
