/*
 * Builds the account-agreement request, keeping the base method and parameters and turning on the
 * app-ID flag.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 取账号协议
 */
class GetAccountAgreementRequest : RequestBuilder() {

    override fun path() = "/app/account_agreement_info"

    override fun isUseAppID(): Boolean {
        return true
    }
}
