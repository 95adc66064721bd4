/*
 * Contract for a TapTap login provider: it exposes ageRange and remainingTime as integers,
 * performs login and logout, and delivers compliance results through TapTapComplianceListener.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.listener.TapTapComplianceListener

interface ITapTapLogin {
    val ageRange : Int
    val remainingTime : Int
    fun login(activity: Activity, callback : IAuthLoginListener)
    fun logout()
    fun registerComplianceListener(listener: TapTapComplianceListener)
    fun complianceStartup(activity: Activity, userId: String, listener: TapTapComplianceListener?)
}
