/*
 * Links a third-party or guest login to the signed-in account, and removes such a link, reporting
 * every outcome through success and failure callbacks instead of return values. Binding runs as a
 * chain: the platform authorization from LoginManager feeds a bind request. Unless the current
 * token's category is email or phone, an inner-token refresh follows. A profile reload comes last,
 * and its result reaches the caller. Unbinding posts the provider id, then refreshes the returned
 * token. Both chains write the new token and login category into AccountManager, which is the
 * state they share.
 */
package com.belletec.sdk.core.bind

import android.app.Activity
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.bind.request.PostBindProviderRequest
import com.belletec.sdk.core.bind.request.PostUnBindAccountRequest
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.login.request.PostRefreshInnerTokenRequest
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.LoginCategory
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.Logger

/**
 * Holds no state of its own; executeBindProvider and executeUnBindFromId are the entry points that
 * run the whole chains, and the other methods are their steps.
 */
object BindCoreManager {

    private const val TAG = "BindCoreManager"

    /**
     * 执行绑定授权平台账号
     * @param activity
     * @param authPlatform
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     */
    fun executeBindProvider(
        activity: Activity,
        authPlatform: AuthPlatform,
        onSuccess: (InnerToken, UserProfile, isGuestLogin: Boolean) -> Unit,
        onFailure: (errorCode: Int, errorMsg: String) -> Unit,
    ) {
        Logger.logInfo("${TAG}=>executeBindProvider - authPlatform: $authPlatform")
        // Authorization must finish before any bind request is sent, since requestBind needs the
        // AuthLoginResult delivered to this listener.
        LoginManager.authLogin(activity, authPlatform, false, "", "", object :
            IAuthLoginListener {
            override fun onResult(authCode: Int, authLoginResult: AuthLoginResult) {
                // 游客授权后重新生成游客 ID
                if (authLoginResult.loginType == AuthPlatform.GUEST.platformName) {
                    // This runs before the status check, so the guest ID is regenerated even when
                    // authorization failed.
                    GlobalManager.regenerateGuestId(false)
                }
                Logger.logInfo("${TAG}=>executeBindProvider - onResult - status: $authCode, authLoginResult: $authLoginResult")
                Logger.logInfo("${TAG}=>executeBindProvider - onResult - status: $authCode, getAuthResultStr: ${authLoginResult.getAuthResultStr()}")
                // Only the SUCCESS code continues to the bind request. If that request later
                // fails, the caller gets the server's errorCode together with the server's
                // message.
                if (authCode == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                    // 绑定模式
                    requestBind(
                        authPlatform = authPlatform,
                        authLoginResult = authLoginResult,
                        onSuccess = { innerToken: InnerToken ->
                            // 刷新用户信息
                            refreshUserProfile(
                                innerToken = innerToken,
                                onSuccess = onSuccess,
                                onFailure = onFailure
                            )
                        },
                        onFailure = { errorCode: Int, errorMsg: String ->
                            onFailure.invoke(errorCode, errorMsg)
                        }
                    )
                } else {
                    // A null errorMessage falls back to a fixed retry message, so onFailure always
                    // gets a non-null string.
                    onFailure.invoke(authCode, authLoginResult.errorMessage ?: "未知错误，请重试")
                }
            }
        })
    }

    /**
     * 请求绑定账号
     * @param authPlatform
     * @param authLoginResult
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     */
    fun requestBind(
        authPlatform: AuthPlatform,
        authLoginResult: AuthLoginResult,
        onSuccess: (InnerToken) -> Unit,
        onFailure: (errorCode: Int, errorMsg: String) -> Unit,
    ) {
        Logger.logInfo("${TAG}=>requestBind - 绑定 ${authPlatform.platformName} 授权，授权信息 - authLoginResult：$authLoginResult")
        // The untyped IHttpListener is used here, so the bind response body is not parsed into a
        // token.
        RequestHttpManager.request(requestBuilder = PostBindProviderRequest(authPlatform, authLoginResult), object :
            IHttpListener {

            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                // The token comes from AccountManager, read after the server confirms the bind,
                // because the bind response does not supply one.
                val innerToken = AccountManager.getCurrentInnerToken()
                if (innerToken != null) {
                    Logger.logInfo("${TAG}=>requestBind - 请求绑定账号成功")
                    // The category is taken from the current token, not from authPlatform; for
                    // example, a phone-category token skips the refresh below whatever platform
                    // was just bound.
                    val loginCategory: LoginCategory = LoginCategory.fromCode(innerToken.loginCategory)
                    // Email and phone categories hand the existing token back unchanged; every
                    // other category goes through refreshInnerToken, so onSuccess then receives
                    // the server's new token.
                    if (loginCategory == LoginCategory.Email || loginCategory == LoginCategory.Phone) {
                        // 如果是邮箱绑定或者手机绑定，不需要二次刷新Inner Token
                        onSuccess.invoke(innerToken)

                    } else {
                        Logger.logInfo("${TAG}=>requestBind - 请求绑定账号成功 - 准备刷新 InnerToken")
                        // A missing nickname is sent as an empty string.
                        refreshInnerToken(
                            localInnerToken = innerToken,
                            loginCategory = loginCategory,
                            nickName = authLoginResult.nickName ?: "",
                            onSuccess = onSuccess,
                            onFailure = onFailure,
                        )

                    }
                } else {
                    Logger.logInfo("${TAG}=>requestBind - 请求绑定账号成功 - innerToken is null")
                    // -100 is a local code for a bind the server accepted while no token is
                    // stored; no server code is involved on this path.
                    onFailure.invoke(-100, "当前 token 信息为空")
                }
            }

            override fun onFailure(error: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>requestBind - 请求绑定账号失败 - serviceError:$error")
                onFailure.invoke(error.code, error.message)
            }
        })
    }

    /**
     * 刷新 Inner Token
     * @param localInnerToken 当前的 innerToken
     * @param loginCategory
     * @param nickName
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     */
    fun refreshInnerToken(
        localInnerToken: InnerToken,
        loginCategory: LoginCategory,
        nickName: String,
        onSuccess: (innnerToken: InnerToken) -> Unit,
        onFailure: (errorCode: Int, errorMsg: String) -> Unit,
    ) {
        // The typed listener parses the reply into an InnerToken before onSuccess runs.
        RequestHttpManager.request2(requestBuilder = PostRefreshInnerTokenRequest(localInnerToken, loginCategory, nickName), object :
            IHttpRequestListener<InnerToken> {
            override fun onSuccess(code: Int, response: InnerToken, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>refreshInnerToken - 绑定账号刷新 InnerToken 成功")
                // The token is stored before the category and before onSuccess, so callers reading
                // AccountManager inside the callback already see the new token.
                AccountManager.updateLoginInnerToken(response)
                // The category written is the one passed in, which requestBind read from the old
                // token, not one read from the response.
                AccountManager.updateUserProfileLoginCategory(loginCategory)
                onSuccess.invoke(response)
            }

            override fun onFailure(error: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>refreshInnerToken - 绑定账号刷新 InnerToken 失败 - serviceError:$error")
                onFailure.invoke(error.code, error.message)
            }

        })
    }

    /**
     * 刷新用户信息
     * @param innerToken
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     */
    fun refreshUserProfile(
        innerToken: InnerToken,
        onSuccess: (InnerToken, UserProfile, isGuestLogin: Boolean) -> Unit,
        onFailure: (errorCode: Int, errorMsg: String) -> Unit,
    ) {
        // AccountManager reloads the profile itself; this wrapper adds the given token and takes
        // isGuestLogin from the loaded profile's guest flag.
        AccountManager.refreshUserProfile(onSuccess = { userProfile: UserProfile ->
            onSuccess.invoke(innerToken, userProfile, userProfile.guest)
        }, onFailure = { code: Int, msg: String ->
            onFailure.invoke(code, msg)
        })
    }

    /**
     * 解除绑定
     * @param providerId
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     */
    fun executeUnBindFromId(
        providerId: String,
        onSuccess: (InnerToken) -> Unit,
        onFailure: (errorCode: Int, errorMsg: String) -> Unit,
    ) {
        Logger.logInfo("${TAG}=>executeUnBindFromId - 解除绑定账号 - providerId：$providerId")
        // The unbind reply is parsed as an InnerToken, which becomes the input of a second refresh
        // instead of being stored directly.
        RequestHttpManager.request2(requestBuilder = PostUnBindAccountRequest(providerId), object :
            IHttpRequestListener<InnerToken> {
            override fun onSuccess(code: Int, response: InnerToken, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>executeUnBindFromId - 解除绑定账号成功")
                // Nothing is written to AccountManager yet; the stored token changes only if the
                // refresh in unBindRefreshToken succeeds.
                unBindRefreshToken(response, onSuccess, onFailure)
            }

            override fun onFailure(error: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>executeUnBindFromId - 解除绑定账号失败 - serviceError：$error")
                onFailure.invoke(error.code, error.message)
            }

        })
    }

    /**
     * 刷新 Inner Token
     * @param innerToken 当前的 innerToken
     * @param onSuccess 成功回调
     * @param onFailure 失败回调
     */
    fun unBindRefreshToken(
        innerToken: InnerToken,
        onSuccess: (innnerToken: InnerToken) -> Unit,
        onFailure: (errorCode: Int, errorMsg: String) -> Unit,
    ) {
        val localInnerToken: InnerToken = innerToken
        // The refresh is always requested with the email category, whatever the token's own
        // category is.
        val loginCategory = LoginCategory.Email
        // The nickname argument is omitted, so the request's default value is used.
        RequestHttpManager.request2(requestBuilder = PostRefreshInnerTokenRequest(localInnerToken, loginCategory = loginCategory), object :
            IHttpRequestListener<InnerToken> {
            override fun onSuccess(code: Int, response: InnerToken, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>unBindRefreshToken - 解除绑定账号 - 刷新 InnerToken 成功")
                // 解除绑定至 邮箱
                AccountManager.updateLoginInnerToken(response)
                // Unlike refreshInnerToken, the category stored here is read back from the
                // response token, so the server's answer decides it even though email was
                // requested.
                AccountManager.updateUserProfileLoginCategory(LoginCategory.fromCode(response.loginCategory))
                // The caller receives the refreshed token, not the one from the unbind reply.
                onSuccess.invoke(response)
            }

            override fun onFailure(error: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("${TAG}=>unBindRefreshToken - 解除绑定账号 - 刷新 InnerToken 失败 - serviceError：$error")
                // If the refresh fails after a successful unbind, the caller gets a failure while
                // AccountManager keeps the token it had before.
                onFailure.invoke(error.code, error.message)
            }

        })
    }

}
