/*
 * Token-bearing POST that asks for a verification code for the old phone. The account is added
 * under account to the inherited parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class SendOldPhoneCodeRequest(private val account: String) : MainlandPostRequest() {

    override fun path(): String = "/native/old_phone_chk_code"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["account"] = account
    }
}
