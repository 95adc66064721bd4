/*
 * Delivers a play-time switch-account event only when the listener also implements
 * PlayTimeSwitchAccountListener. Other listeners are skipped without error.
 */
package com.belletec.sdk.compliance

import com.belletec.sdk.compliance.interfaces.IComplianceListener
import com.belletec.sdk.compliance.interfaces.PlayTimeSwitchAccountListener

object PlayTimeSwitchAccountDispatcher {
    fun dispatch(listener: IComplianceListener) {
        (listener as? PlayTimeSwitchAccountListener)?.onPlayTimeSwitchAccount()
    }
}
