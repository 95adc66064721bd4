/*
 * Agreement details mapped from the cancel_url and version keys, each defaulting to an empty
 * string.
 */
package com.belletec.sdk.usercenter.nativeui.model

import com.google.gson.annotations.SerializedName

data class MainlandAgreementInfo(
    @SerializedName("cancel_url") val cancelUrl: String = "",
    @SerializedName("version") val version: String = "",
)
