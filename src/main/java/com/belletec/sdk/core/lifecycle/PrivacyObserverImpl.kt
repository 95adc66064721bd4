package com.belletec.sdk.core.lifecycle

import android.app.Activity
import com.belletec.sdk.core.privacy.observer.IPrivacyObserver
import com.belletec.sdk.core.utils.Logger

/**
 * Registered by GlobalLifecycleManager for the activity in front; records the user's privacy
 * choice in the log.
 */
class PrivacyObserverImpl(private val activity: Activity) : IPrivacyObserver {
    override fun onConfirm(isAgree: Boolean) {
        Logger.logInfo("PrivacyObserverImpl=>onConfirm - isAgree:$isAgree, activity:${activity.localClassName}")
    }
}
