/*
 * Lists, as a sealed set, every screen the native user center can show, so callers can match on it
 * exhaustively; content screens carry the MainlandAccountInfo they render, while Phone and
 * Deregister add a step and input state for multi-step flows.
 */
package com.belletec.sdk.usercenter.nativeui.controller

import com.belletec.sdk.usercenter.nativeui.model.MainlandAccountInfo

internal sealed interface NativeUserCenterScreen {
    object Loading : NativeUserCenterScreen
    /**
     * Error's kind falls back to GENERAL whenever a caller does not pick one.
     */
    data class Error(
        val message: String,
        val canRetry: Boolean,
        val kind: NativeUserCenterErrorKind = NativeUserCenterErrorKind.GENERAL
    ) : NativeUserCenterScreen
    data class Home(
        val account: MainlandAccountInfo
    ) : NativeUserCenterScreen
    data class Phone(
        val step: PhoneStep,
        val input: PhoneInputState,
        val account: MainlandAccountInfo
    ) : NativeUserCenterScreen
    data class RealName(val account: MainlandAccountInfo) : NativeUserCenterScreen
    data class SwitchConfirm(val account: MainlandAccountInfo) : NativeUserCenterScreen
    data class Deregister(
        val step: DeregisterStep,
        val input: DeregisterInputState,
        val account: MainlandAccountInfo,
        val agreementUrl: String = ""
    ) : NativeUserCenterScreen
    data class Deleting(val account: MainlandAccountInfo) : NativeUserCenterScreen
}
