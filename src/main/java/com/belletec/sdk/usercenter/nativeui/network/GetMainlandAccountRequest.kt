/*
 * Token-bearing request for the account record. It keeps RequestBuilder's default method rather
 * than the post method.
 */
package com.belletec.sdk.usercenter.nativeui.network

import com.belletec.sdk.core.network.RequestBuilder

class GetMainlandAccountRequest : RequestBuilder() {

    override fun path(): String = "/native/account"

    override fun hasToken(): Boolean = true
}
