/*
 * Adds one more callback, onPlayTimeSwitchAccount, to the compliance listener callbacks.
 */
package com.belletec.sdk.compliance.interfaces

interface PlayTimeSwitchAccountListener : IComplianceListener {

    fun onPlayTimeSwitchAccount()
}
