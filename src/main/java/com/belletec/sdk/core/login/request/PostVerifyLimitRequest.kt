/*
 * Builds a POST to the same verify-limits path as PostInvitationCodeRequest, but sends a
 * quick_login boolean instead of a code. Token handling follows the same rule.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 邀请码接口
 */
class PostVerifyLimitRequest(
    private var quickLoginFlag: Boolean = false,
    private var token: String = ""
) : RequestBuilder() {
    override fun method(): String {
        return "post"
    }

    override fun path() = "/native/verify_limits"

    /**
     * True only for an empty token. With token "abc" it is false and headers() adds "Bearer abc"
     * instead.
     */
    override fun hasToken(): Boolean {
        return token.isEmpty()
    }

    override fun headers(): HashMap<String, String> {
        val headers = super.headers()
        if (token.isNotEmpty()) {
            headers["Authorization"] = "Bearer $token"
        }
        return headers
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        // Sent as a Boolean, false unless the caller passes true.
        parameters["quick_login"] = quickLoginFlag
        return parameters
    }

    override fun isUseAppID(): Boolean {
        return true
    }
}
