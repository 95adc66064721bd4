/*
 * Forwards TapTap login and compliance calls to the one ITapTapLogin registered at runtime. Until
 * register is called, every call does nothing, and the getters return fixed fallbacks.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import com.belletec.sdk.core.interfaces.ITapTapLogin
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.listener.TapTapComplianceListener

object TapTapDelegateManager {

    private var iTapTapLogin: ITapTapLogin? = null

    /**
     * A later register replaces the earlier implementation.
     */
    fun register(iTapTapLogin: ITapTapLogin) {
        this.iTapTapLogin = iTapTapLogin

    }

    fun login(activity: Activity, callback: IAuthLoginListener) {
        iTapTapLogin?.login(activity, callback)
    }

    fun complianceStartup(activity: Activity, userId: String = "", listener: TapTapComplianceListener?) {
        iTapTapLogin?.complianceStartup(activity, userId, listener)
    }

    fun registerComplianceListener(listener: TapTapComplianceListener) {
        iTapTapLogin?.registerComplianceListener(listener)
    }

    fun getAgeRange(): Int {
        // Returns -1 when no implementation is registered.
        return iTapTapLogin?.ageRange ?: -1
    }

    fun getRemainingTime(): Int {
        // Returns 9999 when no implementation is registered.
        return iTapTapLogin?.remainingTime ?: 9999
    }

    fun logout() {
        iTapTapLogin?.logout()
    }
}
