/*
 * Bundles the current screen with submit, inline-error, deletion and notice flags; defaults start
 * on Loading with nothing pending.
 */
package com.belletec.sdk.usercenter.nativeui.controller

internal data class NativeUserCenterUiState(
    val screen: NativeUserCenterScreen = NativeUserCenterScreen.Loading,
    val isSubmitting: Boolean = false,
    val inlineError: String = "",
    val deletionUnavailable: Boolean = false,
    val foregroundNotice: ForegroundCheckNotice? = null,
)
