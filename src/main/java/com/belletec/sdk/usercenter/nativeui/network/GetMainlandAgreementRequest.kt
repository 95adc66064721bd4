/*
 * Token-bearing request for agreement info using RequestBuilder's default method. Unlike the
 * account request, it also returns true from isUseChannel.
 */
package com.belletec.sdk.usercenter.nativeui.network

import com.belletec.sdk.core.network.RequestBuilder

class GetMainlandAgreementRequest : RequestBuilder() {

    override fun path(): String = "/native/agreement_info"

    override fun hasToken(): Boolean = true

    override fun isUseChannel(): Boolean = true
}
