/*
 * Describes a v2 POST to the unbind endpoint that removes one linked login by its bind id, added
 * on top of the base parameters with the token, app ID and device info enabled.
 */
package com.belletec.sdk.core.bind.request

import com.belletec.sdk.core.network.RequestBuilder

class PostUnBindAccountRequest(
    private val bindId: String
) : RequestBuilder() {

    override fun path(): String {
        return "/account/unbind_oauth"
    }

    override fun method(): String {
        return "post"
    }

    override fun version(): String {
        return "v2"
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["id"] = bindId
        return parameters
    }

    override fun hasToken(): Boolean {
        return true
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }
}
