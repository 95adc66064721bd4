package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName

/**
 * login response
 */
data class LoginResultModel(
    @SerializedName("bind_account")
    var bindAccount: Boolean = false,

    @SerializedName("access_token")
    var accessToken: String = "",

    /**
     * refresh token
     */
    @SerializedName("refresh_token")
    var refreshToken: String = "",


    /**
     * onekey login token
     */
    @SerializedName("token_code")
    var tokenCode: String = "",

    /**
     * bind account code
     */
    @SerializedName("bind_account_code")
    var bindAccountCode: String = "",

    /**
     * access_token expiresIn
     */
    @SerializedName("expires_in")
    var expiresIn: Long = 0L,

    /**
     * 该账号是否注册过
     * true: 没有注册过，false: 注册过
     */
    @SerializedName("is_register")
    var isRegister: Boolean = false,
) {

    // The stored value is kept but the getter always builds a fresh token from the current fields
    var innerToken: InnerToken = InnerToken()
        get() = InnerToken(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresIn = expiresIn
        )

}
