/*
 * Phone-number quick login contract; the last three methods have defaults that return false or do
 * nothing, so implementers may skip them.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

interface IPhoneAuthDelegate {

    fun accelerateLogin(
        activity: Activity,
        callback: (Boolean, String, String) -> Unit
    )

    fun quitLogin()

    fun getCheckBoxState(): Boolean

    fun restorePendingWeChatMiniGameSyncDialog(activity: Activity): Boolean = false

    fun isRestoringAuthPage(): Boolean = false

    fun dismissAuthPageSilently() = Unit

}
