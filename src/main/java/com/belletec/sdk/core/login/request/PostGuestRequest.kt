/*
 * Builds the guest-login POST against version v2, sending the caller's guest ID and channel along
 * with the base parameters, with the app-ID and device-info flags on.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 游客登录请求
 */
class PostGuestRequest(val uniqueID: String, val channel: String) :
    RequestBuilder() {
    override fun method(): String {
        return "post"
    }

    override fun path() = "/account/login_by_guest"

    override fun version(): String {
        return "v2"
    }

    /**
     * Starts from super.parameters(), so whatever the base puts in is kept next to guest_id and
     * channel.
     */
    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["guest_id"] = uniqueID
        parameters["channel"] = channel
        return parameters
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }
}
