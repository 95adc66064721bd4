/*
 * Token-bearing POST that checks a new phone's verification code. It adds both account and
 * chk_code to the inherited parameters, whereas the old-phone check sends only the code.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class CheckNewPhoneCodeRequest(
    private val account: String,
    private val code: String,
) : MainlandPostRequest() {

    override fun path(): String = "/native/new_phone_check_chk_code"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["account"] = account
        this["chk_code"] = code
    }
}
