/*
 * Token response model in which every property is nullable, so a key missing from the JSON leaves
 * its property null.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

/**
 * Only accessToken is declared var, so it alone can be replaced after parsing.
 */
data class TokenInfo(
    @SerializedName("access_token")
    var accessToken: String?,
    @SerializedName("token_code")
    val tokenCode: String?,
    @SerializedName("bind_account")
    val bindAccount: Boolean?,
    @SerializedName("bind_account_code")
    val bindAccountCode: String?,
    @SerializedName("expires_in")
    val expiresIn: Float?,
    @SerializedName("is_register")
    val isRegister: Boolean?,
    @SerializedName("refresh_token")
    val refreshToken: String?
)
