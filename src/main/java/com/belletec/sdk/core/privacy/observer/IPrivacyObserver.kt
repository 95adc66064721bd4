/*
 * Callback that receives whether the user agreed to the privacy agreement.
 */
package com.belletec.sdk.core.privacy.observer

interface IPrivacyObserver {
    /**
     * 用户是否同意隐私协议
     */
    fun onConfirm(isAgree: Boolean)
}
