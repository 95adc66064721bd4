package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName

/**
 * 用于第三方登录成功后的 oauth2 Token， 仅会用于绑定/解绑第三方账号，
 * @property oauthToken String oauth2 token
 * @property expiresIn Long oauth2 accessToken过期时间
 */
data class OAuth2Token(
    @SerializedName("oauth_access_token")
    val oauthToken: String = "",

    @SerializedName("expires_in")
    val expiresIn: Long = 0L,
)
