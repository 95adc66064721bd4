/*
 * One-shot effects the controller hands to its host screen: open the agreement page, open the
 * official deletion page in the browser, or close.
 */
package com.belletec.sdk.usercenter.nativeui.controller

internal sealed interface NativeUserCenterEffect {
    data class OpenAgreement(val url: String) : NativeUserCenterEffect
    data class OpenDeletionBrowser(val url: String) : NativeUserCenterEffect
    object Close : NativeUserCenterEffect
}
