/*
 * Builds the password-login POST with the app-ID and device-info flags on. The password goes
 * through MD5Util before it is put in the parameters, and body() is overridden.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.base.utils.MD5Util

/**
 * 密码登录请求
 */
class PostLoginWithPasswordRequest(val account: String, val password: String) : RequestBuilder() {
    override fun method(): String {
        return "post"
    }

    override fun path() = "/account/login_by_password"

    /**
     * Returns an empty body whatever the parameters below hold.
     */
    override fun body(): String {
        return ""
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["account"] = account
        // The map holds MD5Util.getMD5String(password), not the text the caller passed.
        parameters["password"] = MD5Util.getMD5String(password)
        return parameters
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }
}
