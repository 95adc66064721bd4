/*
 * Helps host activities resume an interrupted phone-auth flow by delegating to
 * PhoneAuthDelegateManager.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager

/**
 * Shared recovery API for activities that may host phone-auth flows.
 */
interface PhoneAuthRecoveryHost {

    fun getHostActivity(): Activity

    fun enterPhoneAuthRestoreMode()

    fun isRestoringAuth(): Boolean {
        return PhoneAuthDelegateManager.isRestoringAuthPage()
    }

    fun restorePendingWeChatMiniGameSync(): Boolean {
        return PhoneAuthDelegateManager.restorePendingWeChatMiniGameSyncDialog(getHostActivity())
    }

    /**
     * Enters restore mode at most once: restoring a pending WeChat mini-game sync dialog takes
     * priority, and the auth-page check runs only when that returns false.
     */
    fun restorePhoneAuthIfNeeded() {
        if (restorePendingWeChatMiniGameSync()) {
            enterPhoneAuthRestoreMode()
            return
        }

        if (isRestoringAuth()) {
            enterPhoneAuthRestoreMode()
        }
    }
}
