/*
 * Token-bearing POST to the account identity check. It starts from the inherited parameters and
 * adds the given ID number under id_number.
 */
package com.belletec.sdk.usercenter.nativeui.network

import java.util.HashMap

class CheckAccountIdentityRequest(private val idNumber: String) : MainlandPostRequest() {

    override fun path(): String = "/native/check_account_identity"

    override fun parameters(): HashMap<String, Any> = super.parameters().apply {
        this["id_number"] = idNumber
    }
}
