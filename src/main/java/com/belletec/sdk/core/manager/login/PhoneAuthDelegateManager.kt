/*
 * Forwards phone-number login calls to a single registered IPhoneAuthDelegate and supplies a
 * default when none is registered: quitLogin logs a warning, the Boolean queries return false, and
 * accelerateLogin reports failure. register replaces any earlier delegate, and resetForTest clears
 * it.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.interfaces.IPhoneAuthDelegate
import com.belletec.sdk.core.utils.Logger

object PhoneAuthDelegateManager {
    private const val TAG = "PhoneAuthDelegateManager"

    const val KEY_IS_PRIVACY_CHECKED = "KEY_IS_PRIVACY_CHECKED"
    /**
     * accelerateLogin passes this code to its callback when no delegate is registered.
     */
    const val CODE_UNKNOWN_CARRIER = "600009"

    private var phoneAuthDelegate: IPhoneAuthDelegate? = null

    fun register(delegate: IPhoneAuthDelegate) {
        phoneAuthDelegate = delegate
    }

    internal fun resetForTest() {
        phoneAuthDelegate = null
    }

    fun quitLogin() {
        phoneAuthDelegate?.quitLogin() ?: Logger.logWarn(
            "${TAG}=>quitLogin - phone auth delegate is not registered"
        )
    }

    fun getCheckBoxState(): Boolean = phoneAuthDelegate?.getCheckBoxState() ?: false

    fun isRestoringAuthPage(): Boolean = phoneAuthDelegate?.isRestoringAuthPage() ?: false

    /**
     * With no delegate this returns null, because the whole expression is a safe call.
     */
    fun dismissAuthPageSilently() = phoneAuthDelegate?.dismissAuthPageSilently()

    fun restorePendingWeChatMiniGameSyncDialog(activity: Activity): Boolean =
        phoneAuthDelegate?.restorePendingWeChatMiniGameSyncDialog(activity) ?: false

    /**
     * When phoneAuthDelegate is null, the callback is invoked once, synchronously, with false,
     * CODE_UNKNOWN_CARRIER and an empty string. When a delegate exists, invoking the callback is
     * left to the delegate.
     */
    fun accelerateLogin(activity: Activity, callback: (Boolean, String, String) -> Unit) {
        phoneAuthDelegate?.accelerateLogin(activity, callback)
            ?: run {
                Logger.logWarn(
                    "${TAG}=>accelerateLogin - phone auth delegate is not registered, fallback to normal login"
                )
                callback.invoke(false, CODE_UNKNOWN_CARRIER, "")
            }
    }
}
