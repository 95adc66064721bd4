/*
 * Implements the privacy interface. openPrivacy answers at once if agreement is already recorded.
 * Otherwise it shows the agreement as an activity or a dialog, according to the resolved open
 * mode, and wraps the caller's listener so the choice is persisted, reported and broadcast.
 * Agreement state is read and written through PrivacyRecordManager, and the open mode is kept by
 * PrivacyOpenModeSelector.
 */
package com.belletec.sdk.privacy

import android.app.Activity
import com.belletec.sdk.core.privacy.FunnyPrivacyListener
import com.belletec.sdk.core.privacy.IFunnyPrivacy
import com.belletec.sdk.core.privacy.PrivacyOpenMode
import com.belletec.sdk.core.privacy.PrivacyOpenModeSelector
import com.belletec.sdk.core.privacy.PrivacyRecordManager
import com.belletec.sdk.core.privacy.observer.PrivacyObservable
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.privacy.ui.PrivacyActivity
import com.belletec.sdk.privacy.ui.PrivacyDialog

class PrivacyImpl : IFunnyPrivacy {

    companion object {

        private const val TAG = "PrivacyImpl"

        /**
         * 设置隐私页面的展示类型。
         */
        @JvmStatic
        var openMode: PrivacyOpenMode
            get() = PrivacyOpenModeSelector.openMode
            set(value) {
                PrivacyOpenModeSelector.openMode = value
            }
    }

    override fun customOpenMode(mode: PrivacyOpenMode) {
        // Stores the mode through PrivacyOpenModeSelector, then reads it back for the log.
        Companion.openMode = mode
        Logger.logInfo("$TAG=>customOpenMode - openMode: ${Companion.openMode}")
    }

    override fun openPrivacy(activity: Activity, listener: FunnyPrivacyListener, openMode: PrivacyOpenMode) {
        Logger.logInfo("$TAG=>openPrivacy - start")
        Logger.logInfo("$TAG=>openPrivacy - openMode: $openMode")

        // If the user has already agreed, no UI appears. The listener receives true and observers
        // are notified, in the same order the wrapper uses.
        if (PrivacyRecordManager.isUserAgreed) {
            listener.onConfirm(true)
            PrivacyObservable.notifyOnConfirm(true)
            return
        }

        // The choice is stored first, so the caller's listener and the observers already see the
        // updated isUserAgree value.
        val onConfirm = object : FunnyPrivacyListener {
            override fun onConfirm(isAgree: Boolean) {
                // 记录用户协议状态
                PrivacyRecordManager.isUserAgreed = isAgree

                // 回调用户的协议选择
                listener.onConfirm(isAgree)

                // 通知协议结果给观察者列表
                PrivacyObservable.notifyOnConfirm(isAgree)
            }
        }

        // The requested mode is mapped to the mode actually used. Any result other than ACTIVITY
        // or DIALOG shows nothing, and no callback ever fires.
        val actualOpenMode = PrivacyOpenModeSelector.resolve(openMode)
        when (actualOpenMode) {
            PrivacyOpenMode.ACTIVITY -> PrivacyActivity.start(activity, onConfirm)
            PrivacyOpenMode.DIALOG -> PrivacyDialog.show(activity, onConfirm)
            else -> { /* not invoke */ }
        }
    }

    override fun isUserAgree(): Boolean {
        Logger.logInfo("$TAG=>isUserAgree - start")
        Logger.logInfo("$TAG=>isUserAgree - ${PrivacyRecordManager.isUserAgreed}")

        return PrivacyRecordManager.isUserAgreed
    }

    override fun setUserAgree(state: Boolean) {
        Logger.logInfo("$TAG=>setUserAgree - start")

        PrivacyRecordManager.isUserAgreed = state
    }
}
