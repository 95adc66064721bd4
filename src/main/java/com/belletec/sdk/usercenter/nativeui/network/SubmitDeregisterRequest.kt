/*
 * Token-bearing POST that submits the account deletion, carrying only the inherited parameters.
 */
package com.belletec.sdk.usercenter.nativeui.network

class SubmitDeregisterRequest : MainlandPostRequest() {

    override fun path(): String = "/native/deleted_account"
}
