/*
 * Holds the outcome of a login and turns it into a JSON string. getAuthResultStr copies the fields
 * into an AuthResult, replacing null strings with empty ones, and passes that object to JSONTool
 * for serialization.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.core.model.unity.AuthResult

/**
 * When Gson reads or writes this class, guestId uses the JSON key "guest_id" and guestChannel uses
 * "channel".
 */
data class AuthLoginResult(
    var webJsMethodName: String? = "",
    var webJsName: String? = "",
    var isBindAccount: Boolean = false,
    var callbackFlag: String? = "",
    var loginType: String = "",
    var loginResult: String = "",
    var nickName: String? = "",
    var email: String? = "",
    var rawData: String = "",
    var accessToken: String? = "",
    var idToken: String? = "",
    var userId: String = "",
    var code: String? = "",
    @SerializedName("guest_id")
    var guestId: String = "",
    var unionId: String? = "",
    var openId: String? = "",
    var ageRange: Int = -1,
    var errorMessage: String? = "",
    var macKey: String = "",
    var kid: String = "",
    @SerializedName("channel")
    var guestChannel: String = ""
) {
    fun getAuthResultStr(): String {
        val authResult = AuthResult()
        authResult.nickName = nickName ?: ""
        authResult.email = email ?: ""
        authResult.accessToken = accessToken ?: ""
        authResult.idToken = idToken ?: ""
        authResult.guestId = guestId
        authResult.userId = userId
        authResult.channel = guestChannel
        authResult.code = code ?: ""
        // openId, unionId, macKey and kid are set only when non-empty. Otherwise AuthResult keeps
        // the value it was created with.
        if (!openId.isNullOrEmpty()) {
            authResult.openId = openId
        }
        if (!unionId.isNullOrEmpty()) {
            authResult.unionId = unionId
        }
        if (macKey.isNotEmpty()) {
            authResult.macKey = macKey
        }
        if (kid.isNotEmpty()) {
            authResult.kid = kid
        }
        // ageRange starts at -1 and is copied through unchanged.
        authResult.ageRange = ageRange
        authResult.rawData = rawData
        return JSONTool.toJson(authResult)
    }
}
