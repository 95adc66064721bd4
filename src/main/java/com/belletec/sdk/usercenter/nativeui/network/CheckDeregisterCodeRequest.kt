/*
 * Token-bearing POST that checks a deregistration verification code. The code is added under
 * chk_code to the inherited parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class CheckDeregisterCodeRequest(private val code: String) : MainlandPostRequest() {

    override fun path(): String = "/native/delete_account_check_chk_code"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["chk_code"] = code
    }
}
