/*
 * Carries seven read-only strings as one value, with the equality and copy functions a data class
 * generates.
 */
package com.belletec.sdk.core.model.auth

data class QrCodeParams(
    val appid: String,
    val scope: String,
    val noncestr: String,
    val timestamp: String,
    val signature: String,
    val code: String,
    val message: String
)
