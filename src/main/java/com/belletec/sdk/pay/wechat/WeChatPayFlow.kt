/*
 * Tracks whether a WeChat payment is in progress and reports results through the emit callback.
 * onPayStarted sets the flag, and onChannelResponse clears it without emitting. onHostResumed
 * emits the pending-verify fallback only if the flag is still set and the game host resumed.
 * abortWithFailure always emits a failure.
 */
package com.belletec.sdk.pay.wechat

import com.belletec.sdk.core.pay.model.FunnyPayStatus

internal class WeChatPayFlow(
    private val emit: (code: Int, status: FunnyPayStatus, response: String, msg: String) -> Unit
) {

    var isActive: Boolean = false
        private set

    fun onPayStarted() {
        isActive = true
    }

    fun onChannelResponse() {
        isActive = false
    }

    fun onHostResumed(
        resumedIsGameHost: Boolean,
        beforeEmit: () -> Unit = {}
    ): Boolean {
        if (!isActive || !resumedIsGameHost) return false
        isActive = false
        beforeEmit()
        emit(
            WeChatResumeFallback.CODE,
            WeChatResumeFallback.STATUS,
            "",
            WeChatResumeFallback.MESSAGE
        )
        return true
    }

    fun abortWithFailure(errorMessage: String) {
        isActive = false
        emit(-1, FunnyPayStatus.FAILURE, "", errorMessage)
    }
}
