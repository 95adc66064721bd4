/*
 * Builds the signed POST request for the pay configuration, adding only the user ID to the base
 * parameters.
 */
package com.belletec.sdk.core.pay.request

import com.belletec.sdk.core.network.RequestBuilder

import java.util.HashMap

/**
 * Pay config query
 */
internal class PostPayConfigRequest(
    private var userId: String = ""
    ) : RequestBuilder() {

    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        return "/pay/config"
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isSignature(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }

    override fun parameters(): HashMap<String, Any> {
        val params = super.parameters()

        // userId defaults to an empty string and is sent as given, with no fallback to the
        // logged-in account.
        params["user_id"] = userId

        return params
    }
}
