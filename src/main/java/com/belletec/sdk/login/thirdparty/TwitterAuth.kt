/*
 * Runs Twitter authorization through ThirdSDKAuthManager and hands every result to
 * handleLoginResult from BaseAuth, together with a request to the Twitter login path. Unlike the
 * QQ and TapTap flows, the request map holds only user_id and no token field. The params given to
 * start are ignored, and the request is built for every status the listener receives.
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
 * Auth for Twitter
 */
internal class TwitterAuth : BaseAuth() {

    override fun start(activity: Activity, params: HashMap<String, Any>, listener: IThirdPartyResult) {
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.TWITTER,
            callback = object : IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    handleLoginResult(
                        status,
                        authLoginResult,
                        PlatformLoginRequest(
                            "/account/login_by_twitter",
                            hashMapOf(
                                "user_id" to authLoginResult.userId
                            )
                        ),
                        listener
                    )
                }
            }
        )
    }
}
