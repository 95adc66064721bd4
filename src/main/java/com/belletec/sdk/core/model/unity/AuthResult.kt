/*
 * Carries user, token, channel and age fields parsed by Gson, each tied to an explicit JSON key,
 * with guest_id and mac_key in snake case.
 */
package com.belletec.sdk.core.model.unity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * defaults for missing keys: empty strings, null for the four optional ids, and -1 for ageRange.
 */
data class AuthResult(

        @SerializedName("nickName")
        var nickName: String = "",

        @SerializedName("userId")
        var userId: String = "",

        @SerializedName("email")
        var email: String = "",

        @SerializedName("accessToken")
        var accessToken: String = "",

        @SerializedName("idToken")
        var idToken: String = "",

        @SerializedName("code")
        var code: String = "",

        @SerializedName("guest_id")
        var guestId: String = "",

        @SerializedName("channel")
        var channel: String = "",

        @SerializedName("unionId")
        var unionId: String? = null,

        @SerializedName("openId")
        var openId: String? = null,

        @SerializedName("mac_key")
        var macKey: String? = null,

        @SerializedName("kid")
        var kid: String? = null,

        @SerializedName("ageRange")
        var ageRange: Int = -1,

        @SerializedName("rawData")
        var rawData: String = ""
)
