/*
 * Base for this package's POST requests: it fixes the method to post and requires the token.
 * Subclasses supply the path and any extra parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

import com.belletec.sdk.core.network.RequestBuilder

abstract class MainlandPostRequest : RequestBuilder() {

    override fun method(): String = "post"

    override fun hasToken(): Boolean = true
}
