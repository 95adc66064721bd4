/*
 * Drives phone-side login along three routes: third-party platform auth, account with password,
 * and account with code. All three end in requestServiceLogin, which sends one server request
 * through Dependencies and parses the response as LoginResultModel. It then reports an
 * AuthLoginResult through notifyAuthResult before calling Callback.onSuccess. On the platform
 * route, startAuth runs first, and only a platform success leads to the server request built from
 * the returned credentials. Fields of PhoneAuthLoginContext are copied unchanged into the reported
 * result.
 */
package com.belletec.sdk.phone

import android.app.Activity

import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.login.request.PostLoginWithCodeRequest
import com.belletec.sdk.core.login.request.PostLoginWithPasswordRequest
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager.AuthCode
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.network.IRequestBuilder
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.resource.R

/**
 * Defaults to DefaultDependencies; passing another Dependencies replaces every external call at
 * once.
 */
internal class PhoneAuthLoginCoordinator(
    private val dependencies: Dependencies = DefaultDependencies,
) {
    /**
     * Receives the outcome of one login attempt. onFailure gets a platform status, a server error
     * code, or -1 for local failures such as a missing request or an unparsable response.
     */
    interface Callback {
        fun onSuccess()
        fun onCancel()
        fun onFailure(code: Int, message: String)
    }

    /**
     * Every side effect of the coordinator goes through these calls, in the order startAuth
     * (platform route only), request, then notifyAuthResult.
     */
    interface Dependencies {
        fun startAuth(
            activity: Activity,
            authPlatform: AuthPlatform,
            extraParam: HashMap<String, Any>,
            callback: IAuthLoginListener
        )

        fun request(request: IRequestBuilder, listener: IHttpListener)
        fun notifyAuthResult(code: AuthCode, result: AuthLoginResult)
    }

    /**
     * Returns false without starting anything when category maps to no platform, meaning any key
     * other than WECHAT, QQ, DOUYIN or TAP_TAP. Otherwise it returns true at once, and the outcome
     * arrives later through callback.
     */
    fun startThirdPartyAuth(
        activity: Activity,
        category: Int,
        context: PhoneAuthLoginContext,
        callback: Callback
    ): Boolean {
        val platform = authPlatformForCategory(category) ?: return false
        // extraParam is always an empty map here.
        dependencies.startAuth(activity, platform, HashMap(), object : IAuthLoginListener {
            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                when (status) {
                    AuthCode.SUCCESS.code -> {
                        // The platform credentials become the body of a second, server-side login
                        // request.
                        val request = platformLoginRequest(category, authLoginResult)
                        if (request == null) {
                            callback.onFailure(
                                -1,
                                LangUtil.getFunnyString(activity, R.string.funny_login_failed)
                            )
                        } else {
                            // The resolved platform's platformName becomes loginType in the final
                            // AuthLoginResult.
                            requestServiceLogin(
                                activity,
                                request,
                                platform.platformName,
                                context,
                                callback
                            )
                        }
                    }
                    AuthCode.CANCEL.code -> callback.onCancel()
                    // The platform's own error message is used first; when it is null, the
                    // localized compliance-auth-failed text is used instead, and status is passed
                    // on as the code. A status that matches none of these branches leaves callback
                    // uncalled.
                    AuthCode.FAILURE.code, AuthCode.SILENCE_FAILURE.code -> {
                        callback.onFailure(
                            status,
                            authLoginResult.errorMessage
                                ?: LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_compliance_auth_failed
                                )
                        )
                    }
                }
            }
        })
        return true
    }

    /**
     * Skips platform auth and goes straight to the server with a password request tagged
     * ACCOUNT_PASSWORD.
     */
    fun loginWithPassword(
        activity: Activity,
        account: String,
        password: String,
        context: PhoneAuthLoginContext,
        callback: Callback
    ) {
        requestServiceLogin(
            activity,
            PostLoginWithPasswordRequest(account, password),
            AuthPlatform.ACCOUNT_PASSWORD.platformName,
            context,
            callback
        )
    }

    /**
     * Skips platform auth and goes straight to the server with a code request tagged PHONE_CODE.
     */
    fun loginWithCode(
        activity: Activity,
        account: String,
        code: String,
        context: PhoneAuthLoginContext,
        callback: Callback
    ) {
        requestServiceLogin(
            activity,
            PostLoginWithCodeRequest(account, code),
            AuthPlatform.PHONE_CODE.platformName,
            context,
            callback
        )
    }

    /**
     * Only reports cancellation; no request is sent and no result is reported.
     */
    fun cancelLocalLogin(callback: Callback) {
        callback.onCancel()
    }

    /**
     * Shared tail of every route. loginType and context are carried through unchanged to
     * buildAuthLoginResult.
     */
    private fun requestServiceLogin(
        activity: Activity,
        request: IRequestBuilder,
        loginType: String,
        context: PhoneAuthLoginContext,
        callback: Callback
    ) {
        dependencies.request(request, object : IHttpListener {
            // Server errors keep their own code; a null message becomes an empty string.
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                callback.onFailure(
                    serviceError.code,
                    serviceError.message.orEmpty()
                )
            }

            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                val result = JSONTool.fromJson(response, LoginResultModel::class.java)

                // A response that parses to null becomes failure -1 with the parse-failed text,
                // even though the HTTP call itself succeeded.
                if (result != null) {
                    completeServiceLogin(
                        result = result,
                        loginType = loginType,
                        context = context,
                        callback = callback
                    )
                } else {
                    callback.onFailure(
                        -1,
                        LangUtil.getFunnyString(
                            activity,
                            R.string.funny_login_result_parse_failed
                        )
                    )
                }
            }
        })
    }

    private fun completeServiceLogin(
        result: LoginResultModel,
        loginType: String,
        context: PhoneAuthLoginContext,
        callback: Callback
    ) {
        // Dependencies receive the result before callback.onSuccess runs, so the shared auth
        // result is already published when the caller hears of success.
        dependencies.notifyAuthResult(
            AuthCode.SUCCESS,
            buildAuthLoginResult(context, loginType, result)
        )
        callback.onSuccess()
    }

    private fun buildAuthLoginResult(
        context: PhoneAuthLoginContext,
        loginType: String,
        result: LoginResultModel
    ): AuthLoginResult {
        // loginResult is always SUCCESS because only parsed server successes reach here. The
        // parsed model is serialized back to JSON as rawData.
        return AuthLoginResult().apply {
            webJsName = context.webJsName
            webJsMethodName = context.webJsMethodName
            isBindAccount = context.isBindAccount
            callbackFlag = context.callbackFlag
            this.loginType = loginType
            loginResult = LoginResultStatus.SUCCESS.status
            rawData = JSONTool.toJson(result)
        }
    }

    /**
     * Must cover the same categories as platformLoginRequest. A category handled here but not
     * there would authenticate with the platform and then fail locally with -1.
     */
    private fun authPlatformForCategory(category: Int): AuthPlatform? {
        return when (category) {
            AuthCategory.WECHAT.key -> AuthPlatform.WECHAT
            AuthCategory.QQ.key -> AuthPlatform.QQ
            AuthCategory.DOUYIN.key -> AuthPlatform.DOUYIN
            AuthCategory.TAP_TAP.key -> AuthPlatform.TAPTAP
            else -> null
        }
    }

    private fun platformLoginRequest(
        category: Int,
        authLoginResult: AuthLoginResult
    ): IRequestBuilder? {
        // WeChat and Douyin send the auth code, QQ sends the access token, and TapTap sends kid
        // and mac_key as they are.
        return when (category) {
            AuthCategory.WECHAT.key -> PhoneAuthPlatformLoginRequest(
                path = AUTH_API_LOGIN_BY_WECHAT,
                platformParams = hashMapOf("code" to authLoginResult.code.toString())
            )
            AuthCategory.QQ.key -> PhoneAuthPlatformLoginRequest(
                path = AUTH_API_LOGIN_BY_QQ,
                platformParams = hashMapOf("access_token" to authLoginResult.accessToken.toString())
            )
            AuthCategory.DOUYIN.key -> PhoneAuthPlatformLoginRequest(
                path = AUTH_API_LOGIN_BY_DOUYIN,
                platformParams = hashMapOf("code" to authLoginResult.code.toString())
            )
            AuthCategory.TAP_TAP.key -> PhoneAuthPlatformLoginRequest(
                path = AUTH_API_LOGIN_BY_TAPTAP,
                platformParams = hashMapOf(
                    "kid" to authLoginResult.kid,
                    "mac_key" to authLoginResult.macKey
                )
            )
            else -> null
        }
    }

    /**
     * Production wiring that forwards directly to ThirdSDKAuthManager and RequestHttpManager with
     * no extra logic.
     */
    private object DefaultDependencies : Dependencies {
        override fun startAuth(
            activity: Activity,
            authPlatform: AuthPlatform,
            extraParam: HashMap<String, Any>,
            callback: IAuthLoginListener
        ) {
            ThirdSDKAuthManager.startAuth(
                activity,
                authPlatform,
                extraParam = extraParam,
                callback = callback
            )
        }

        override fun request(request: IRequestBuilder, listener: IHttpListener) {
            RequestHttpManager.request(request, listener)
        }

        override fun notifyAuthResult(code: AuthCode, result: AuthLoginResult) {
            ThirdSDKAuthManager.onAuthResult(code, result)
        }
    }

    /**
     * Server paths for each platform login. PhoneAuthPlatformLoginRequest sends them as v2 POST
     * requests.
     */
    private companion object {
        private const val AUTH_API_LOGIN_BY_WECHAT = "/account/login_by_wechat"
        private const val AUTH_API_LOGIN_BY_QQ = "/account/login_by_qq"
        private const val AUTH_API_LOGIN_BY_DOUYIN = "/account/login_by_douyin"
        private const val AUTH_API_LOGIN_BY_TAPTAP = "/account/login_by_taptap"
    }
}
