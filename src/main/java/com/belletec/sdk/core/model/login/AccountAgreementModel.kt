/*
 * Holds an agreement version number and three agreement page URLs, filled by Gson from snake_case
 * keys; each defaults to zero or empty.
 */
package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName

data class AccountAgreementModel(
    @SerializedName("login_version")
    var loginVersion: Int = 0,
    @SerializedName("used_url")
    var termsOfUseUrl: String = "",
    @SerializedName("secret_url")
    var privacyProtocolUrl: String = "",
    @SerializedName("child_url")
    var childProtocolUrl: String = "",
)
