/*
 * Logs an unbind failure with its code and message, then hands both unchanged to the caller's
 * failure callback.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.utils.Logger

internal class UnBindFailureHandler(
    private val onFailure: (Int, String) -> Unit
) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        Logger.logInfo("LoginManager=>unBind - 解绑账号失败 - code：$code， message：$message")
        onFailure(code, message)
    }
}
