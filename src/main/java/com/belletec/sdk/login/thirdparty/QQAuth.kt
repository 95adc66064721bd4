/*
 * Starts QQ authorization through ThirdSDKAuthManager. For every status the listener receives, it
 * builds a request to the QQ login path carrying the returned access token, then leaves success,
 * cancel and failure handling to handleLoginResult from BaseAuth. The params passed to start are
 * not used, and the request is built even when the status reports a failure.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.request.PlatformLoginRequest

internal class QQAuth : BaseAuth() {

    override fun start(activity: Activity, params: HashMap<String, Any>, listener: IThirdPartyResult) {
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.QQ,
            callback = object : IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    handleLoginResult(
                        status,
                        authLoginResult,
                        PlatformLoginRequest(
                            "/account/login_by_qq",
                            hashMapOf(
                                "access_token" to authLoginResult.accessToken.toString()
                            )
                        ),
                        listener
                    )
                }
            }
        )
    }
}
