/*
 * Implements PrivacyGateway by passing each call straight to PrivacyCoreManager, and keeps no
 * state of its own.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity
import com.belletec.sdk.core.privacy.FunnyPrivacyListener
import com.belletec.sdk.core.privacy.PrivacyCoreManager

internal object DefaultPrivacyGateway : PrivacyGateway {
    override fun isUserAgree(): Boolean = PrivacyCoreManager.isUserAgree()
    override fun setUserAgree(state: Boolean) { PrivacyCoreManager.setUserAgree(state) }
    override fun openPopup(activity: Activity, onConfirm: (Boolean) -> Unit) {
        // Adapts the Kotlin callback to a FunnyPrivacyListener, passing the popup's agree result
        // through unchanged, whether true or false.
        PrivacyCoreManager.openPrivacy(activity, object : FunnyPrivacyListener {
            override fun onConfirm(isAgree: Boolean) { onConfirm(isAgree) }
        })
    }
    override fun setVersion(version: Int) { PrivacyCoreManager.setVersion(version) }
    override fun setProtocolUrl(type: Int, url: String) { PrivacyCoreManager.setProtocolUrl(type, url) }
    override fun getProtocolUrl(type: Int): String = PrivacyCoreManager.getProtocolUrl(type)
}
