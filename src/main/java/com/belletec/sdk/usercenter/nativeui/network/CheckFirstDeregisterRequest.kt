/*
 * Token-bearing POST to the first-deletion check, sending only the inherited parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

class CheckFirstDeregisterRequest : MainlandPostRequest() {

    override fun path(): String = "/native/check_first_delete_account"
}
