/*
 * Builds the customer page URL. The link fields go into an insertion-ordered map, which JSONTool
 * serialises. The JSON is then encoded and appended to the base URL as the single params query
 * value.
 */
@file:JvmName("CustomerLinkBuilderKt")

package com.belletec.sdk.customer

import com.belletec.sdk.core.utils.Base64Util
import com.belletec.sdk.core.utils.JSONTool

fun buildCustomerLink(
    params: CustomerLinkParams,
    encoder: (String) -> String = Base64Util::encode,
    onPayloadJsonCreated: (String) -> Unit = {}
): String {
    val payload = linkedMapOf(
        "token" to params.token,
        "appId" to params.appId,
        "deviceId" to params.deviceId,
        "gameUid" to params.gameUid,
        "appName" to params.appName,
        "gameUserName" to params.gameUserName,
        "channel" to params.channel,
        "language" to params.language,
        "deviceModel" to params.deviceModel
    )
    val json = JSONTool.toJson(payload)
    // The callback receives the raw JSON before it is encoded.
    onPayloadJsonCreated(json)
    val encoded = encoder(json)
    // The encoded value is appended as-is, with no further escaping.
    return "${params.customerUrl}?params=$encoded"
}
