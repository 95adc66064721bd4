/*
 * Declares the contract that a privacy module implements and registers with PrivacyCoreManager.
 */
package com.belletec.sdk.core.privacy

import android.app.Activity

interface IFunnyPrivacy {
    /**
     * 打开隐私协议界面
     */
    fun openPrivacy(activity: Activity, listener: FunnyPrivacyListener, openMode: PrivacyOpenMode = PrivacyOpenMode.DIALOG)

    /**
     * 获取用户是否同意协议
     */
    fun isUserAgree(): Boolean

    /**
     * 设置用户是否同意协议
     */
    fun setUserAgree(state: Boolean)

    /**
     * PrivacyCoreManager calls this with the mode just before openPrivacy.
     */
    fun customOpenMode(mode: PrivacyOpenMode)
}
