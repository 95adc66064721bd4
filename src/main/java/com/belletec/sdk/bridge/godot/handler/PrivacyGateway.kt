/*
 * Abstracts privacy handling: protocol URLs by type, the user-agreement flag, a version number and
 * a consent popup with its callback.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

interface PrivacyGateway {

    fun getProtocolUrl(type: Int): String

    fun isUserAgree(): Boolean

    fun openPopup(activity: Activity, onConfirm: (Boolean) -> Unit)

    fun setProtocolUrl(type: Int, url: String)

    fun setUserAgree(state: Boolean)

    fun setVersion(version: Int)
}
