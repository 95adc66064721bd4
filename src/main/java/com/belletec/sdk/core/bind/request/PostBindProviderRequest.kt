/*
 * Describes a v2 POST that binds a third-party login to the current account, where both the
 * endpoint and the body depend on the auth platform. The request builder base supplies the common
 * parameters, and this class adds the provider credentials taken from the login result. The token,
 * app ID and device info are all enabled for this request.
 */
package com.belletec.sdk.core.bind.request

import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.core.platform.AuthPlatform

class PostBindProviderRequest(
    private val authPlatform: AuthPlatform,
    private val authLoginResult: AuthLoginResult
): RequestBuilder() {
    override fun method(): String {
        return "post"
    }

    override fun path(): String {
        // Each supported platform maps to its own bind endpoint; any other platform yields an
        // empty path.
        return when(authPlatform) {
            AuthPlatform.FACEBOOK -> "/account/bind_facebook"
            AuthPlatform.TWITTER -> "/account/bind_twitter"
            AuthPlatform.GOOGLE_PLAY -> "/account/bind_google_play"
            AuthPlatform.WECHAT -> "/account/bind_wechat"
            AuthPlatform.QQ -> "/account/bind_qq"
            AuthPlatform.TAPTAP -> "/account/bind_taptap"
            AuthPlatform.DOUYIN -> "/account/bind_douyin"
            else -> ""
        }
    }

    override fun version(): String {
        return "v2"
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        // Only the fields each provider's endpoint expects are added; for example, Google Play
        // sends name, email and ID token, while an unlisted platform adds nothing beyond the base
        // parameters.
        when(authPlatform) {
            // Nullable credentials fall back to an empty string so no null value enters the map,
            // while userId, kid and macKey are put as they are.
            AuthPlatform.FACEBOOK -> parameters["input_token"] = authLoginResult.accessToken ?: ""
            AuthPlatform.TWITTER -> parameters["user_id"] = authLoginResult.userId
            AuthPlatform.GOOGLE_PLAY -> {
                parameters["correlated_name"] = authLoginResult.nickName ?: ""
                parameters["email"] = authLoginResult.email ?: ""
                parameters["id_token"] = authLoginResult.idToken ?: ""
            }
            AuthPlatform.WECHAT -> parameters["code"] = authLoginResult.code ?: ""
            AuthPlatform.QQ -> parameters["access_token"] = authLoginResult.accessToken ?: ""
            AuthPlatform.TAPTAP -> {
                parameters["kid"] = authLoginResult.kid
                parameters["mac_key"] = authLoginResult.macKey
            }
            AuthPlatform.DOUYIN -> parameters["code"] = authLoginResult.code ?: ""
            else -> {}
        }
        return parameters
    }

    override fun hasToken(): Boolean {
        return true
    }

    override fun isUseAppID(): Boolean {
        return true
    }

    override fun isUseDeviceInfo(): Boolean {
        return true
    }
}
