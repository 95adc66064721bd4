/*
 * Token-bearing POST that asks for a deregistration verification code. The account is added under
 * account to the inherited parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class SendDeregisterCodeRequest(private val account: String) : MainlandPostRequest() {

    override fun path(): String = "/native/delete_account_chk_code"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["account"] = account
    }
}
