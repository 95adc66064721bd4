/*
 * Google sign-in: starts authorization against the Google Play platform and forwards the ID token,
 * email and display name to the Google login endpoint through the shared base handling; params is
 * not read.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.request.PlatformLoginRequest

/**
 * Google 授权流程封装，负责拉起授权、解析结果并上送统一登录接口。
 */
class GoogleAuth : BaseAuth() {
    override fun start(
        activity: Activity,
        params: HashMap<String, Any>,
        listener: IThirdPartyResult
    ) {
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.GOOGLE_PLAY,
            callback = object : IAuthLoginListener {
                override fun onResult(state: Int, result: AuthLoginResult) {
                    // Each missing field is sent as an empty string rather than omitted, so the
                    // server always receives all three keys; for example, a null email still
                    // yields an email key with empty text.
                    val body = hashMapOf(
                        "id_token" to (result.idToken ?: "").toString(),
                        "email" to (result.email ?: "").toString(),
                        "correlated_name" to (result.nickName ?: "").toString()
                    )
                    // Only a success state posts this body; failure and cancel go straight to the
                    // listener.
                    handleLoginResult(
                        state,
                        result,
                        PlatformLoginRequest(AuthApi.LOGIN_BY_GOOGLE, body),
                        listener
                    )
                }
            }
        )
    }
}
