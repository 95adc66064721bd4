package com.belletec.sdk.core.privacy

/**
 * 隐私协议监听类
 */
interface FunnyPrivacyListener {
    /**
     * 确认按钮回调
     */
    fun onConfirm(isAgree: Boolean)

}
