/*
 * Mutable login outcome, where code defaults to -1 and both strings start empty.
 */
package com.belletec.sdk.core.model

data class LoginResult(
    var code: Int = -1,
    var errorMessage: String = "",
    var response: String = ""
)
