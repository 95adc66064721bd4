/*
 * Token-bearing POST that asks for a verification code for a new phone. The account is added under
 * account to the inherited parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class SendNewPhoneCodeRequest(private val account: String) : MainlandPostRequest() {

    override fun path(): String = "/native/new_phone_chk_code"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["account"] = account
    }
}
