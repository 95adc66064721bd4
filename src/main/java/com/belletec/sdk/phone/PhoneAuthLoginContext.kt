/*
 * Login parameters: the nullable strings default to empty and binding defaults to false.
 */
package com.belletec.sdk.phone

data class PhoneAuthLoginContext(
    val webJsName: String? = "",
    val webJsMethodName: String? = "",
    val isBindAccount: Boolean = false,
    val callbackFlag: String? = ""
)
