/*
 * Builds a GET request to the profile path with the hasToken flag on and no parameters of its own.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 获取用户信息
 */
class GetUserProfileRequest : RequestBuilder() {
    override fun method(): String {
        return "get"
    }

    override fun path() = "/native/profile"

    override fun hasToken(): Boolean {
        return true
    }
}
