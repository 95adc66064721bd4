/*
 * Facebook sign-in: starts Facebook authorization and, when it reports back, sends the access
 * token and display name to the Facebook login endpoint through the shared base handling; params
 * is not read.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.request.PlatformLoginRequest

class FacebookAuth : BaseAuth() {
    override fun start(
        activity: Activity,
        params: HashMap<String, Any>,
        listener: IThirdPartyResult
    ) {
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.FACEBOOK,
            callback = object : IAuthLoginListener {
                override fun onResult(state: Int, result: AuthLoginResult) {
                    // A null token or name becomes an empty string, so the body always holds both
                    // keys; on failure or cancel it is built but never sent.
                    val body = hashMapOf(
                        "input_token" to (result.accessToken ?: "").toString(),
                        "correlated_name" to (result.nickName ?: "").toString()
                    )
                    handleLoginResult(
                        state,
                        result,
                        PlatformLoginRequest(AuthApi.LOGIN_BY_FACEBOOK, body),
                        listener
                    )
                }
            }
        )
    }
}
