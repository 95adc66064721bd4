/*
 * Receives the result of a login attempt: a token and user profile on success, or a code and
 * message on failure or cancellation.
 */
package com.belletec.sdk.core.callback

import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile

interface ILoginCallback {
    /**
     * 登录成功
     */
    fun onSuccess(oAuth2Token: OAuth2Token, userProfile: UserProfile)

    /**
     * 登录失败
     */
    fun onFail(code: Int, message: String)

    /**
     * 取消登录
     */
    fun onCancel(code: Int, message: String)
}
