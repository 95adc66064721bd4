/*
 * Builds the verification-code login POST, adding the account and the code under chk_code to the
 * base parameters, with the app-ID and device-info flags on.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 验证码登录
 */
class PostLoginWithCodeRequest(private val account: String, private val code: String) :
    RequestBuilder() {
    override fun path() = "/account/login_by_chk_code"

    override fun method(): String {
        return "post"
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["account"] = account
        // The code is sent as given, with no trimming, unlike the invitation-code request.
        parameters["chk_code"] = code
        return parameters
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }
}
