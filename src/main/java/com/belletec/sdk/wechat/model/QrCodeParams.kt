/*
 * A data class of seven non-null strings; equality and copy cover every field.
 */
package com.belletec.sdk.wechat.model

data class QrCodeParams(
    val appid: String,
    val scope: String,
    val noncestr: String,
    val timestamp: String,
    val signature: String,
    val code: String,
    val message: String
)
