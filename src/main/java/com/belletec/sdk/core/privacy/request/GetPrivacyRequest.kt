/*
 * Request to /app/new_agreement that asks the network layer to add the app ID and the channel.
 */
package com.belletec.sdk.core.privacy.request

import com.belletec.sdk.core.network.RequestBuilder

internal class GetPrivacyRequest : RequestBuilder() {
    override fun path(): String {
        return "/app/new_agreement"
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isUseChannel(): Boolean {
        return true
    }
}
