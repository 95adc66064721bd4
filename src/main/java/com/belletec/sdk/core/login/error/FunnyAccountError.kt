/*
 * Defines the account login errors as BaseServiceError subclasses, with fixed codes and Chinese
 * messages shared through the companion object, plus a constructor that wraps any service error.
 */
package com.belletec.sdk.core.login.error

import com.belletec.sdk.core.base.BaseServiceError

class FunnyAccountError: BaseServiceError {
    constructor(code: Int, message: String) : super(code, message)

    /**
     * Wrapping keeps the wrapped error's code, message and traceId.
     */
    constructor(error: BaseServiceError) : super(error.code, error.message) {
        this.traceId = error.traceId
    }

    companion object{
        val loginCancel =  FunnyAccountError(-101, "取消登录")

        val packageNameInvalid = FunnyAccountError(31000, "当前应用包名配置不正确，请检查后台与本地配置是否一致")

        val environmentNotSupport = FunnyAccountError(-3200, "当前环境不支持此登录，请检查配置的环境是否正确")

        val innerTokenExpired = FunnyAccountError(401, "登录令牌已过期")

        val guestInvalid = FunnyAccountError(32005, "游客账号无效")

        val switchAccountFailed = FunnyAccountError(-1200, "切换账号失败，请重新登录目标用户")

        val bindCancelled = FunnyAccountError(-3001, "取消绑定")
    }
}
