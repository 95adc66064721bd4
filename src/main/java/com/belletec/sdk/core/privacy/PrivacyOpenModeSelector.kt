/*
 * Holds one shared, volatile default open mode; resolve returns the caller's explicit mode, or
 * this default when it gets null.
 */
package com.belletec.sdk.core.privacy

/**
 * SDK 全局共享的隐私弹窗模式配置。
 */
object PrivacyOpenModeSelector {
    /**
     * 全局默认值：DIALOG。
     */
    @Volatile
    var openMode: PrivacyOpenMode = PrivacyOpenMode.DIALOG

    fun resolve(candidate: PrivacyOpenMode?): PrivacyOpenMode = candidate ?: openMode
}
