/*
 * Describes a v2 POST login request to the given path, with app ID and device info enabled.
 */
package com.belletec.sdk.phone

import com.belletec.sdk.core.network.RequestBuilder

internal class PhoneAuthPlatformLoginRequest(
    private val path: String,
    internal val platformParams: Map<String, Any>
) : RequestBuilder() {
    override fun path(): String = path

    override fun method(): String = "post"

    override fun version(): String = "v2"

    /**
     * Because putAll runs last, a platformParams key overrides any base parameter of the same
     * name.
     */
    override fun parameters(): HashMap<String, Any> =
        super.parameters().also { params ->
            params.putAll(platformParams)
        }

    override fun isUseAppID(): Boolean = true

    override fun isUseDeviceInfo(): Boolean = true
}
