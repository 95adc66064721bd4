/*
 * Logs each privacy-agreement answer through Logger.logInfo and takes no other action, so it can
 * stand in as the default privacy observer beside the other lifecycle observers.
 */
package com.belletec.sdk.core.lifecycle

import android.app.Activity
import com.belletec.sdk.core.privacy.observer.IPrivacyObserver
import com.belletec.sdk.core.utils.Logger

/**
 * 隐私协议统一返回观察者默认实现
 */
class PrivacyObserverImpl(private var activity: Activity) : IPrivacyObserver {

    companion object {
        private const val TAG = "PrivacyObserverImpl"
    }

    override fun onConfirm(isAgree: Boolean) {
        Logger.logInfo("$TAG=>onConfirm - isAgree:$isAgree, activity:${activity.localClassName}")
    }
}
