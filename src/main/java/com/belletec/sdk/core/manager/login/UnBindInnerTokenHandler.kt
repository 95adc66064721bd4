/*
 * Continues an unbind once a new inner token arrives. The token is stored first and the user
 * profile is refreshed next, so the refresh runs with the new token. The refresh result is routed
 * to the caller's callbacks.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.utils.Logger

internal class UnBindInnerTokenHandler(
    private val onSuccess: () -> Unit,
    private val onFailure: (Int, String) -> Unit
) : (InnerToken) -> Unit {
    override fun invoke(innerToken: InnerToken) {
        Logger.logInfo("LoginManager=>unBind - 解绑账号成功 - 重新更新用户信息")
        AccountManager.updateLoginInnerToken(innerToken)
        AccountManager.refreshUserProfile(UnBindUserProfileRefreshCallback(onSuccess, onFailure))
    }
}
