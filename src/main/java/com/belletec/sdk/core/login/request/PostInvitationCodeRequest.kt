/*
 * Builds the POST that sends an invitation code to the verify-limits path. The code is trimmed.
 * Token handling is either left to the base builder or done by sending a caller-given token as a
 * Bearer header.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 邀请码请求
 */
class PostInvitationCodeRequest(code: String, private val token: String = "") : RequestBuilder() {
    /**
     * Trimmed once at construction, so " AB12 " is sent as "AB12".
     */
    private val invitationCode = code.trim()
    override fun method(): String {
        return "post"
    }

    override fun path() = "/native/verify_limits"

    /**
     * True only when no token was passed. With token "abc" it is false and headers() adds "Bearer
     * abc", so the flag is off whenever this class sets the header itself.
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
        parameters["activation_code"] = invitationCode
        return parameters
    }

    override fun isUseAppID(): Boolean {
        return true
    }
}
