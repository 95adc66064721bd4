/*
 * Carries an access token, refresh token and expiry parsed by Gson, and exposes claims taken from
 * the access token.
 */
package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.utils.JWTUtil

/**
 * sub and loginCategory are recomputed through JWTUtil on every read, so they follow any new
 * accessToken.
 */
data class InnerToken(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("refresh_token")
    var refreshToken: String = "",
    @SerializedName("expires_in")
    var expiresIn: Long = 0L) {

    /**
     * jwt claims 的 sub 字段
     */
    val sub: String get() = JWTUtil.getSubValue(accessToken)

    /**
     * jwt claims 的 loginCategory 字段
     */
    val loginCategory: Int get() = JWTUtil.getLoginCategory(accessToken)
}
