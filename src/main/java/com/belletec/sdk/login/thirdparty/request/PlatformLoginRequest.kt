/*
 * Builds a POST request to whatever login path the caller passes. It uses API version v2 unless
 * told otherwise, and turns on both the app ID and device info flags.
 */
package com.belletec.sdk.login.thirdparty.request

import com.belletec.sdk.core.network.RequestBuilder

import java.util.HashMap

class PlatformLoginRequest(
    private val path: String,
    private val params: Map<String, Any>,
    private val apiVersion: String = "v2"
) : RequestBuilder() {
    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        return path
    }

    override fun version(): String {
        return apiVersion
    }

    override fun parameters(): HashMap<String, Any> {
        // Caller params are put in after the base parameters, so on a duplicate key the caller's
        // value wins.
        val paramsMap = super.parameters()
        paramsMap.putAll(params)
        return paramsMap
    }

    override fun isUseAppID(): Boolean = true

    override fun isUseDeviceInfo(): Boolean = true
}
