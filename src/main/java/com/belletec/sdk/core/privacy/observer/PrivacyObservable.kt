/*
 * Logs each agree or decline result, then passes it to every registered IPrivacyObserver through
 * BaseObservable's notifyEach.
 */
package com.belletec.sdk.core.privacy.observer

import com.belletec.sdk.core.observer.BaseObservable
import com.belletec.sdk.core.utils.Logger

internal object PrivacyObservable : BaseObservable<IPrivacyObserver>("PrivacyObservable") {
    /**
     * 用户是否同意隐私协议
     */
    fun notifyOnConfirm(isAgree: Boolean) {
        Logger.logInfo("PrivacyObservable=>notifyOnConfirm - isAgree:$isAgree")
        notifyEach { it.onConfirm(isAgree) }
    }
}
