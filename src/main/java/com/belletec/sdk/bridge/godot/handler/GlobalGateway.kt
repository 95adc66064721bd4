/*
 * Declares the SDK-wide calls that GlobalHandler depends on, so its constructor can take a
 * replacement for DefaultGlobalGateway.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

internal interface GlobalGateway {
    fun init(activity: Activity, configJson: String?)
    fun isMainland(): Boolean
    fun currentLanguage(activity: Activity): String
    fun updateLanguage(language: String, activity: Activity)
    fun enableLog(enable: Boolean)
}
