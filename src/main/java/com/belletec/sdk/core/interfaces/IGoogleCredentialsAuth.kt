/*
 * Google credential sign-in and sign-out, with login results reported through a listener.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import com.belletec.sdk.core.listener.IAuthLoginListener

interface IGoogleCredentialsAuth {
    fun login(activity: Activity, callback: IAuthLoginListener)
    fun logout(activity: Activity)
}
