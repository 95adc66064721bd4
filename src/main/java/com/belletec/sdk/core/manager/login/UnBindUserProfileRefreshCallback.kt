/*
 * Final step of an unbind. After the user profile refresh, it logs the outcome and then calls
 * either the success callback or the failure callback with the refresh's code and message.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.utils.Logger

internal class UnBindUserProfileRefreshCallback(
    private val onSuccess: () -> Unit,
    private val onFailure: (Int, String) -> Unit
) : (Boolean, Int, String) -> Unit {
    override fun invoke(success: Boolean, code: Int, message: String) {
        if (success) {
            Logger.logInfo("LoginManager=>unBind - 解绑账号成功 - 更新用户信息成功")
            onSuccess()
        } else {
            Logger.logInfo("LoginManager=>unBind - 解绑账号成功 - 更新用户信息失败")
            onFailure(code, message)
        }
    }
}
