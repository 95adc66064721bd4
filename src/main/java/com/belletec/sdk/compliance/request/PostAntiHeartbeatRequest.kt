/*
 * Describes a parameterless POST to the identity-auth query path, with the token and app ID flags
 * both enabled.
 */
package com.belletec.sdk.compliance.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 实名验证查询（心跳）
 */
internal class PostAntiHeartbeatRequest : RequestBuilder() {

    override fun method(): String = "post"

    override fun path(): String = "/native/query_identity_auth"

    override fun hasToken(): Boolean = true

    override fun isUseAppID() = true
}
