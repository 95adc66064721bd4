/*
 * Describes a post to the heartbeat path that sends the token and device info.
 */
package com.belletec.sdk.core.network.request

import com.belletec.sdk.core.network.RequestBuilder

class PostHeartbeatRequest : RequestBuilder() {
    override fun path() = "/native/heartbeat"

    override fun method() = "post"

    override fun hasToken() = true

    override fun isUseDeviceInfo(): Boolean = true
}
