/*
 * Performs a password login in two stages and reports the result through three caller-supplied
 * lambdas for success, failure and cancel. A password request goes out through RequestHttpManager.
 * Its JSON response is parsed into a LoginResultModel, stored in AccountManager, and its access
 * token is passed to LoginManager's token-verification flow. A network failure reaches onFailed
 * directly, and every later outcome arrives through the ILoginCallback. The object keeps no state
 * of its own between calls.
 */
package com.belletec.sdk.core.login

import android.app.Activity
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostLoginWithPasswordRequest
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import java.util.HashMap

object LoginTest {

    /**
     * 密码登录
     */
    fun loginWithPassword(
        activity: Activity,
        onSuccess: (OAuth2Token, UserProfile) -> Unit,
        onFailed: (Int, String) -> Unit,
        onCanceled: (Int, String) -> Unit
    ) {
        // The account and password are fixed here, so every call logs in as the same account.
        val postLoginWithPasswordRequest = PostLoginWithPasswordRequest("demo_account", "<PASSWORD>")
        RequestHttpManager.request(
            postLoginWithPasswordRequest,
            object : IHttpListener {
                override fun onFailure(
                    error: BaseServiceError,
                    headers: HashMap<String, Any>
                ) {
                    Logger.logInfo(
                        "LoginTest=>loginWithPassword - onFailure - code:${error.code}, message:${error.message}, traceId:${error.traceId}"
                    )
                    // A request failure ends the chain here: verification never starts, and
                    // onCanceled is never called on this path.
                    onFailed(error.code, error.message)
                }

                override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                    // The response carries the access token, so only its size is logged
                    Logger.logInfo("LoginTest=>loginWithPassword - onResponse - code:$code, response length:${response.length}, headers:$headers")
                    // A body that does not parse gives null, which is carried forward instead of
                    // being reported as a failure.
                    val loginResultModel =
                        JSONTool.fromJson(response, LoginResultModel::class.java)
                    // Only a parsed model is stored; on null, AccountManager keeps whatever it
                    // already held.
                    loginResultModel?.let {
                        AccountManager.updateLoginResultModel(it)
                    }
                    // Verification runs even when parsing failed, with an empty token in that
                    // case, so LoginManager decides the outcome; the three lambdas only forward to
                    // the caller's own.
                    verifyInnerTokenFlow(
                        activity,
                        token = loginResultModel?.accessToken ?: "",
                        onSuccess = { oAuth2Token, userProfile ->
                            onSuccess.invoke(oAuth2Token, userProfile)
                        },
                        onFailed = { code, message ->
                            onFailed.invoke(code, message)
                        },
                        onCanceled = { code, message ->
                            onCanceled.invoke(code, message)
                        }
                    )
                    // Records only whether parsing succeeded, not the model's contents.
                    Logger.logInfo("LoginTest=>loginWithPassword - onResponse - loginResultModel parsed:${loginResultModel != null}")
                }
            }
        )
    }

    /**
     * 验证用户Token的流程(获取Oauth认证的Token)
     * @param quickLoginFlag 是否为快速登录
     */
    fun verifyInnerTokenFlow(
        activity: Activity,
        quickLoginFlag: Boolean = false,
        token: String = "",
        onSuccess: (OAuth2Token, UserProfile) -> Unit,
        onFailed: (Int, String) -> Unit,
        onCanceled: (Int, String) -> Unit
    ) {
        // The quick-login flag is passed through as given, and each ILoginCallback method logs and then
        // forwards to the matching lambda one to one.
        LoginManager.verifyInnerTokenFlow(
            activity = activity,
            quickLoginFlag = quickLoginFlag,
            token = token,
            loginCallback = object : ILoginCallback {
                override fun onSuccess(
                    oauth2Token: OAuth2Token,
                    userProfile: UserProfile
                ) {
                    // Only the arrival of the token is logged, never its value, while the next
                    // line logs the whole profile.
                    Logger.logInfo("LoginTest=>verifyInnerTokenFlow - onSuccess - oauth2Token received")
                    Logger.logInfo("LoginTest=>verifyInnerTokenFlow - onSuccess - userProfile:$userProfile")
                    onSuccess.invoke(oauth2Token, userProfile)
                }

                override fun onFail(
                    code: Int,
                    message: String
                ) {
                    Logger.logInfo("LoginTest=>verifyInnerTokenFlow - onFailure - code:$code, message:$message")
                    onFailed.invoke(code, message)
                }

                override fun onCancel(
                    code: Int,
                    message: String
                ) {
                    Logger.logInfo("LoginTest=>verifyInnerTokenFlow - onCancel - code:$code, message:$message")
                    onCanceled.invoke(code, message)
                }
            }
        )
    }
}
