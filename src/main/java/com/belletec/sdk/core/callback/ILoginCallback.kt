package com.belletec.sdk.core.callback

import com.belletec.sdk.core.model.LoginResult

interface ILoginCallback {
    /**
     * 登录结果
     */
    fun onResult(
        status: Int,
        loginResult: LoginResult?
    )
}
