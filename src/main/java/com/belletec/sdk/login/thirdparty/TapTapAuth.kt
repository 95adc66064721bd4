/*
 * Runs TapTap authorization through ThirdSDKAuthManager and turns each result into a request to
 * the TapTap login path. The request carries the kid and mac_key pair from authLoginResult.
 * handleLoginResult in BaseAuth then decides what success, cancel or failure means. The params
 * given to start are ignored, and the request is built for every status, so both fields are read
 * even when authorization did not succeed.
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
 * Auth for TapTap
 */
internal class TapTapAuth : BaseAuth() {

    override fun start(activity: Activity, params: HashMap<String, Any>, listener: IThirdPartyResult) {
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.TAPTAP,
            callback = object : IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    handleLoginResult(
                        status,
                        authLoginResult,
                        PlatformLoginRequest(
                            "/account/login_by_taptap",
                            hashMapOf(
                                "kid" to authLoginResult.kid,
                                "mac_key" to authLoginResult.macKey
                            )
                        ),
                        listener
                    )
                }
            }
        )
    }
}
