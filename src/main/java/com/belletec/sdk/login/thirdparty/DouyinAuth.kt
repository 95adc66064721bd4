/*
 * Douyin sign-in: launches Douyin authorization with optional extra settings and, on its result,
 * posts the returned authorization code to the Douyin login endpoint through the shared base
 * handling.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.request.PlatformLoginRequest

class DouyinAuth : BaseAuth() {
    override fun start(
        activity: Activity,
        params: HashMap<String, Any>,
        listener: IThirdPartyResult
    ) {
        // A missing extra_douyin entry, or one that is not a HashMap, falls back to an empty map.
        val extra = params["extra_douyin"] as? HashMap<String, Any> ?: HashMap()
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.DOUYIN,
            extraParam = extra,
            callback = object : IAuthLoginListener {
                override fun onResult(state: Int, result: AuthLoginResult) {
                    // The request is built on every callback, but handleLoginResult only sends it
                    // for a success state, so failure and cancel results never reach the server.
                    handleLoginResult(
                        state,
                        result,
                        PlatformLoginRequest(
                            path = AuthApi.LOGIN_BY_DOUYIN,
                            params = hashMapOf("code" to result.code.toString())
                        ),
                        listener
                    )
                }
            }
        )
    }
}
