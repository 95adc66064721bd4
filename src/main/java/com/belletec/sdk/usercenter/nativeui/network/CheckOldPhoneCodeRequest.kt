/*
 * Token-bearing POST that checks the old phone's verification code. It adds only chk_code to the
 * inherited parameters and does not send an account.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class CheckOldPhoneCodeRequest(private val code: String) : MainlandPostRequest() {

    override fun path(): String = "/native/old_phone_check_chk_code"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["chk_code"] = code
    }
}
