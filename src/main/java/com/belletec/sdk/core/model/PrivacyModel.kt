/*
 * Carries the terms, privacy and child protocol URLs and a privacy version, mapped from
 * capitalised JSON keys with empty or zero defaults.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

data class PrivacyModel(
    @SerializedName("TermsOfUseURL")
    var termsOfUseURL: String = "",
    @SerializedName("PrivacyProtocolURL")
    var privacyProtocolURL: String = "",
    @SerializedName("ChildProtocolURL")
    var childProtocolURL: String = "",
    @SerializedName("PrivacyVersion")
    var privacyVersion: Int = 0
)
