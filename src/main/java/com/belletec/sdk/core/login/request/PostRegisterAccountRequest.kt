/*
 * Builds the sign-up POST, sending the account, an MD5Util digest of the password and the
 * verification code as chk_code, with the app-ID and device-info flags on.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.base.utils.MD5Util

/**
 * 注册账号
 */
class PostRegisterAccountRequest(val account: String, val password: String, val code: String) :
    RequestBuilder() {
    override fun path() = "/account/signup"

    override fun method(): String {
        return "post"
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["account"] = account
        // Hashed the same way as in PostLoginWithPasswordRequest, so both send the same form of a
        // given password.
        parameters["password"] = MD5Util.getMD5String(password)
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
