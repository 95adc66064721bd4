/*
 * Starts third-party authorization for a chosen AuthPlatform and reports the outcome to the caller
 * through a callback. authLogin forwards the raw authorization result from ThirdSDKAuthManager
 * straight to an IAuthLoginListener, and builds guest results locally with no network call.
 * authLoginWithRequest instead wraps each platform's authorization in a listener. On success that
 * listener sends the platform credential to the server through LoginRequestManager and turns the
 * HTTP outcome into a LoginResult for an ILoginCallback. The object keeps no fields of its own,
 * and getPlatform turns a name string into the AuthPlatform these methods switch on.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.LoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.network.HttpCallback

object LoginManager {

    /**
     * 三方授权登录
     *
     * @param activity 当前页面（获取上下文）
     * @param platform 授权登录的平台（google_play、facebook、twitter、wechat、qq、douyin、phone、taptap、guest）
     * @param isBindAccount 是否是绑定账号
     * @param webJsMethodName 游客模式（绑定账号时 js回调函数名）
     * @param webCallbackJsName 游客模式（绑定账号时 js回调参数对象名）
     * @param callback 授权登录回调
     */
    fun authLogin(
        activity: Activity,
        platform: AuthPlatform,
        isBindAccount: Boolean = false,
        webJsMethodName: String = "",
        webCallbackJsName: String = "",
        callback: IAuthLoginListener?
    ) {
        // Eight platforms pass their arguments through unchanged to ThirdSDKAuthManager, which
        // later calls the listener itself. authLogin therefore returns before any result exists
        // for those branches.
        when (platform) {
            AuthPlatform.GOOGLE_PLAY -> ThirdSDKAuthManager.startGoogleAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.FACEBOOK -> ThirdSDKAuthManager.startFacebookAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.TWITTER -> ThirdSDKAuthManager.startTwitterAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.WECHAT -> ThirdSDKAuthManager.startWeChatAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.QQ -> ThirdSDKAuthManager.startQQAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.DOUYIN -> ThirdSDKAuthManager.startDouyinAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.PHONE -> ThirdSDKAuthManager.startPhoneAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            AuthPlatform.TAPTAP -> ThirdSDKAuthManager.startTapTapAuth(
                activity,
                isBindAccount,
                webJsMethodName,
                webCallbackJsName,
                callback
            )
            // The guest branch never calls ThirdSDKAuthManager and never reports failure: every
            // guest result carries SUCCESS both as the status code and as loginResult.
            AuthPlatform.GUEST -> {
                // GlobalManager.updateGuestIdFlag selects where the guest id comes from. When it
                // is set, the id is read directly from GlobalManager and the channel is fixed to
                // "android". Otherwise DeviceUtil supplies both the id and the channel.
                if (GlobalManager.updateGuestIdFlag){
                    val id = GlobalManager.getGuestId(activity)
                    Logger.logInfo("GustId:$id")
                    val mLoginResult = AuthLoginResult()
                    mLoginResult.loginType = platform.platformName
                    mLoginResult.loginResult = LoginResultStatus.SUCCESS.status
                    mLoginResult.guestId = id
                    mLoginResult.guestChannel = "android"
                    // When callback is null, the safe call skips the report and the guest result
                    // is discarded without notice.
                    callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, mLoginResult)
                } else {
                    // The result is sent from inside this lambda, so when and on which thread the
                    // listener runs depends on DeviceUtil.getDeviceIdWithGPSPlayerId, not on
                    // authLogin.
                    DeviceUtil.getDeviceIdWithGPSPlayerId(activity){
                            id: String, guestChannel: String ->
                        val mLoginResult = AuthLoginResult()
                        mLoginResult.loginType = platform.platformName
                        mLoginResult.loginResult = LoginResultStatus.SUCCESS.status
                        mLoginResult.guestId = id
                        mLoginResult.guestChannel = guestChannel
                        callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, mLoginResult)
                    }
                }
            }
            else -> {
                // This branch is reached by NONE and by any other constant without a case above.
                // For example, getPlatform("unknown") yields NONE, which arrives here with FAILURE
                // as both the status and the loginResult, and with the platform name inside
                // errorMessage.
                val mLoginResult = AuthLoginResult()
                mLoginResult.loginType = platform.platformName
                mLoginResult.loginResult = LoginResultStatus.FAILURE.status
                mLoginResult.errorMessage = ("未找到匹配平台授权，请确认当前授权类型是否正确，platform = ${platform.platformName}")
                callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, mLoginResult)
            }
        }
    }

    /**
     * The name is matched against the enum constant names, not against platformName. "google_play"
     * is upper-cased to GOOGLE_PLAY and matches, while a name with a different spelling or spacing
     * makes valueOf throw. Kotlin's uppercase() does not depend on the device locale, so the same
     * input always resolves the same way.
     */
    fun getPlatform(platformName: String):AuthPlatform{
        return try{
            AuthPlatform.valueOf(platformName.uppercase())
        }catch (e:Exception){
            // Any exception, including a name that matches no constant, is only logged at debug
            // level and then mapped to NONE, so callers never see an exception from this method.
            Logger.logDebug("LoginManager=>getPlatform platformName:${platformName} 未找到匹配")
            AuthPlatform.NONE
        }

    }

    /**
     * 三方授权登录
     *
     * @param activity 当前页面（获取上下文）
     * @param platform 授权登录的平台（google_play、facebook、twitter、wechat、qq、taptap）
     * @param isBindAccount 是否是绑定账号
     * @param webJsMethodName 游客模式（绑定账号时 js回调函数名）
     * @param webCallbackJsName 游客模式（绑定账号时 js回调参数对象名）
     * @param callback 授权登录回调
     */
    fun authLoginWithRequest(
        activity: Activity,
        platform: AuthPlatform,
        isBindAccount: Boolean = false,
        webJsMethodName: String = "",
        webCallbackJsName: String = "",
        callback: ILoginCallback?
    ) {
        // Only six platforms are wired to a server login here. DOUYIN, PHONE and GUEST, although
        // accepted by authLogin, fall into the failure branch of this method.
        when (platform) {
            AuthPlatform.GOOGLE_PLAY -> googlePlayAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, callback)
            AuthPlatform.FACEBOOK -> facebookAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, callback)
            AuthPlatform.TWITTER -> twitterAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, callback)
            AuthPlatform.WECHAT -> wechatAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, callback)
            AuthPlatform.QQ -> qqAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, callback)
            AuthPlatform.TAPTAP -> taptapAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, callback)
            else -> {
                // The unmatched case reports FAILURE in both loginResult.code and the callback
                // status, and sets response to an empty string so the caller does not receive a
                // null body.
                val loginResult = LoginResult()
                loginResult.code = ThirdSDKAuthManager.AuthCode.FAILURE.code
                loginResult.errorMessage = "未找到匹配平台授权，请确认当前授权类型是否正确，platform = ${platform.platformName}"
                loginResult.response = ""
                callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)
            }
        }
    }

    /**
     * Google play 授权
     */
    fun googlePlayAuth(activity: Activity, isBindAccount: Boolean = false, webJsMethodName: String = "",
             webCallbackJsName: String = "",
                               callback: ILoginCallback?){
        // This is the only per-platform helper that is public, so it can be called without going
        // through authLoginWithRequest. It sends the nickname, access token and email to
        // LoginRequestManager.loginByGoogle, and a null field is sent as "".
        ThirdSDKAuthManager.startGoogleAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                Logger.logDebug(
                    "LoginManager=>GooglePlay auth onResult status:$status, authLoginResult:$authLoginResult"
                )
                // One LoginResult is created per authorization result and filled by whichever HTTP
                // callback fires. The Facebook and Twitter paths instead create a new object in
                // each branch, which gives the caller the same contents.
                val loginResult = LoginResult()
                // status 授权结果
                if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    // 授权成功： 执行进一步登录请求
                    LoginRequestManager.loginByGoogle(activity, authLoginResult!!.nickName ?: "", authLoginResult.accessToken ?: "", authLoginResult.email ?: "", object : HttpCallback {
                        // loginResult.code holds the code from the HTTP layer, but the callback
                        // status is always FAILURE. response carries the platform's rawData rather
                        // than a server body, so the caller can still inspect what the
                        // authorization returned.
                        override fun onFailure(code: Int, message: String) {
                            loginResult.code = code
                            loginResult.errorMessage = message
                            loginResult.response = authLoginResult.rawData
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)

                        }

                        // headers are ignored. errorMessage keeps whatever LoginResult holds by
                        // default, and the server body becomes response with status SUCCESS.
                        override fun onResponse(code: Int, response: String, headers: String) {
                            loginResult.code = code
                            loginResult.response = response
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, loginResult)
                        }
                    })
                } else {
                    // 授权失败或取消
                    loginResult.code = status
                    // If authorization fails or is cancelled, ThirdSDKAuthManager's status is
                    // passed on unchanged as both loginResult.code and the callback status, so the
                    // caller can tell one kind of failure from another. A null errorMessage
                    // becomes "".
                    loginResult.errorMessage = authLoginResult.errorMessage ?: ""
                    loginResult.response = authLoginResult.rawData
                    callback?.onResult(status, loginResult)
                }
            }
        })
    }

    /**
     * Facebook 授权
     */
    private fun facebookAuth(activity: Activity, isBindAccount: Boolean = false, webJsMethodName: String = "",
                                webCallbackJsName: String = "",
                                callback: ILoginCallback?){

        // Facebook sends only the access token to the server. A null token is sent as an empty
        // string, so the server decides how to reject it.
        ThirdSDKAuthManager.startFacebookAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                Logger.logDebug(
                    "LoginManager=>Facebook auth onResult status:$status, authLoginResult:$authLoginResult"
                )
                // status 授权结果
                if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    // 授权成功： 执行进一步登录请求
                    LoginRequestManager.loginByFacebook(activity, authLoginResult!!.accessToken
                        ?: "", object : HttpCallback {
                        // This mirrors the Google failure path: the HTTP code goes into
                        // loginResult.code, the callback status is FAILURE, and rawData from the
                        // authorization is kept as response.
                        override fun onFailure(code: Int, message: String) {
                            val loginResult: LoginResult = LoginResult()
                            loginResult.code = code
                            loginResult.errorMessage = message
                            loginResult.response = authLoginResult.rawData
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)
                        }

                        // A server response is reported as SUCCESS whatever the HTTP code is, and
                        // the code stays in loginResult.code for the caller to check.
                        override fun onResponse(code: Int, response: String, headers: String) {
                            val loginResult: LoginResult = LoginResult()
                            loginResult.code = code
                            loginResult.response = response
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, loginResult)
                        }
                    })
                } else {
                    // 授权失败或取消
                    val loginResult: LoginResult = LoginResult()
                    // The authorization status goes through unchanged, so a cancel code from
                    // ThirdSDKAuthManager reaches the caller as that same code.
                    loginResult.code = status
                    loginResult.errorMessage = authLoginResult.errorMessage ?: ""
                    loginResult.response = authLoginResult.rawData
                    callback?.onResult(status, loginResult)
                }

            }
        })
    }

    /**
     * Twitter 授权
     */
    private fun twitterAuth(activity: Activity, isBindAccount: Boolean = false, webJsMethodName: String = "",
                            webCallbackJsName: String = "",
                            callback: ILoginCallback?){
        // Twitter sends userId and nickname rather than an access token, with a null nickname
        // replaced by "". userId is passed without a fallback.
        ThirdSDKAuthManager.startTwitterAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                Logger.logDebug(
                    "LoginManager=>Twitter auth onResult status:$status, authLoginResult:$authLoginResult"
                )
                // status 授权结果
                if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    // 授权成功： 执行进一步登录请求
                    LoginRequestManager.loginByTwitter(activity, authLoginResult!!.userId,
                        authLoginResult.nickName ?: "", object : HttpCallback {
                        // The failure path reports FAILURE with the HTTP code and message, and
                        // keeps the Twitter rawData as response.
                        override fun onFailure(code: Int, message: String) {
                            val loginResult: LoginResult = LoginResult()
                            loginResult.code = code
                            loginResult.errorMessage = message
                            loginResult.response = authLoginResult.rawData
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)
                        }

                        // Any server response counts as a login success here, and the HTTP code
                        // and body are handed on as they are.
                        override fun onResponse(code: Int, response: String, headers: String) {
                            val loginResult: LoginResult = LoginResult()
                            loginResult.code = code
                            loginResult.response = response
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, loginResult)
                        }
                    })
                } else {
                    // 授权失败或取消
                    val loginResult: LoginResult = LoginResult()
                    // A failed or cancelled Twitter authorization gives its own status both as
                    // loginResult.code and as the callback status.
                    loginResult.code = status
                    loginResult.errorMessage = authLoginResult.errorMessage ?: ""
                    loginResult.response = authLoginResult.rawData
                    callback?.onResult(status, loginResult)
                }

            }
        })
    }

    /**
     * WeChat 授权
     */
    private fun wechatAuth(activity: Activity, isBindAccount: Boolean = false, webJsMethodName: String = "",
                           webCallbackJsName: String = "",
                           callback: ILoginCallback?){
        // WeChat sends authLoginResult.code, the code returned by authorization, instead of an
        // access token. A null code becomes "".
        ThirdSDKAuthManager.startWeChatAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                Logger.logDebug(
                    "LoginManager=>WeChat auth onResult status:$status, authLoginResult:$authLoginResult"
                )
                // status 授权结果
                if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    // 授权成功： 执行进一步登录请求
                    LoginRequestManager.loginByWechat(activity, authLoginResult!!.code
                        ?: "", object : HttpCallback {
                        // The server failure is reported with status FAILURE, the HTTP code and
                        // message, and the WeChat rawData as response.
                        override fun onFailure(code: Int, message: String) {
                            val loginResult: LoginResult = LoginResult()
                            loginResult.code = code
                            loginResult.errorMessage = message
                            loginResult.response = authLoginResult.rawData
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)
                        }

                        // A response from the server is reported as SUCCESS with its HTTP code and
                        // body.
                        override fun onResponse(code: Int, response: String, headers: String) {
                            val loginResult: LoginResult = LoginResult()
                            loginResult.code = code
                            loginResult.response = response
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, loginResult)
                        }
                    })
                } else {
                    // 授权失败或取消
                    val loginResult: LoginResult = LoginResult()
                    // The WeChat authorization status is passed on as it is, and rawData is kept
                    // so the caller can see why it failed.
                    loginResult.code = status
                    loginResult.errorMessage = authLoginResult.errorMessage ?: ""
                    loginResult.response = authLoginResult.rawData
                    callback?.onResult(status, loginResult)
                }
            }
        })
    }

    /**
     * QQ 授权
     */
    private fun qqAuth(activity: Activity, isBindAccount: Boolean = false, webJsMethodName: String = "",
                       webCallbackJsName: String = "",
                       callback: ILoginCallback?){
        // QQ sends only the access token to LoginRequestManager.loginByQQ. As in the Google path,
        // one LoginResult is shared by both HTTP callbacks.
        ThirdSDKAuthManager.startQQAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                Logger.logDebug("LoginManager=>QQ auth onResult status:$status, authLoginResult:$authLoginResult")
                val loginResult = LoginResult()
                // status 授权结果
                if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    // 授权成功： 执行进一步登录请求
                    LoginRequestManager.loginByQQ(activity, authLoginResult!!.accessToken ?: "", object : HttpCallback {

                        // The HTTP code and message fill the shared LoginResult, with the QQ
                        // rawData as response, and the callback status is FAILURE.
                        override fun onFailure(code: Int, message: String) {
                            loginResult.code = code
                            loginResult.errorMessage = message
                            loginResult.response = authLoginResult.rawData
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)

                        }

                        // The server body becomes response, and the callback status is SUCCESS for
                        // any HTTP code that reaches onResponse.
                        override fun onResponse(code: Int, response: String, headers: String) {
                            loginResult.code = code
                            loginResult.response = response
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, loginResult)
                        }
                    })
                } else {
                    // 授权失败或取消
                    loginResult.code = status
                    // A failed or cancelled QQ authorization passes its status through, and a null
                    // errorMessage becomes "".
                    loginResult.errorMessage = authLoginResult.errorMessage ?: ""
                    loginResult.response = authLoginResult.rawData
                    callback?.onResult(status, loginResult)
                }
            }
        })
    }

    /**
     * Taptap 授权
     */
    private fun taptapAuth(activity: Activity, isBindAccount: Boolean = false, webJsMethodName: String = "",
                           webCallbackJsName: String = "",
                           callback: ILoginCallback?){
        // TapTap sends the access token to LoginRequestManager.loginByTapTap, with a null token
        // sent as "". Its result handling matches the QQ path.
        ThirdSDKAuthManager.startTapTapAuth(activity, isBindAccount, webJsMethodName, webCallbackJsName, object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                Logger.logDebug("LoginManager=>TapTap auth onResult status:$status, authLoginResult:$authLoginResult")
                val loginResult = LoginResult()
                //status 授权结果
                if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    //授权成功： 执行进一步登录请求
                    LoginRequestManager.loginByTapTap(activity, authLoginResult!!.accessToken ?: "", object : HttpCallback {

                        // The failure path reports FAILURE with the HTTP code and message, and
                        // keeps the TapTap rawData as response.
                        override fun onFailure(code: Int, message: String) {
                            loginResult.code = code
                            loginResult.errorMessage = message
                            loginResult.response = authLoginResult.rawData
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.FAILURE.code, loginResult)

                        }

                        // Reaching onResponse is treated as a successful login, and the HTTP code
                        // is kept in loginResult.code for the caller to check further.
                        override fun onResponse(code: Int, response: String, headers: String) {
                            loginResult.code = code
                            loginResult.response = response
                            callback?.onResult(ThirdSDKAuthManager.AuthCode.SUCCESS.code, loginResult)

                        }
                    })
                } else {
                    //授权失败或取消
                    loginResult.code = status
                    // The TapTap authorization status is forwarded unchanged, and a null
                    // errorMessage becomes "".
                    loginResult.errorMessage = authLoginResult.errorMessage ?: ""
                    loginResult.response = authLoginResult.rawData
                    callback?.onResult(status, loginResult)

                }
            }
        })
    }

}
