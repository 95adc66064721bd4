/*
 * Shared second half of third-party sign-in: a subclass's start launches platform authorization,
 * and its callback passes the status, the auth result and a prepared backend request to
 * handleLoginResult. Only a success status sends that request over HTTP; the JSON response is
 * parsed into LoginResultModel and handed to the listener. Authorization failures, network errors,
 * parse errors and cancellation all go to the same listener. No state is kept between calls, so
 * one instance can serve repeated logins.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import androidx.annotation.StringRes
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.network.IRequestBuilder
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.FunnyStringResolver
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.resource.R

/**
 * 第三方登录基类
 *
 * 封装统一的：
 * - SDK 授权结果监听处理
 * - 收到授权码后向统一登录接口发起请求
 * - 将响应转换为 LoginResultModel
 */
abstract class BaseAuth {
    companion object {
        private const val TAG = "BaseAuth"
    }

    /**
     * 开始授权并完成后续登录流程。
     *
     * @param activity 调起登录的页面上下文。
     * @param params 透传参数（不同平台可能用到）。
     * @param listener 业务层回调，成功/失败/取消。
     */
    abstract fun start(
        activity: Activity,
        params: HashMap<String, Any>,
        listener: IThirdPartyResult
    )

    /**
     * 根据授权状态分发结果处理逻辑。
     *
     * @param status 授权结果状态码。
     * @param authLoginResult 授权层返回的数据载体，包含 code/token/错误信息等。
     * @param request 用于向后端发起登录的请求对象。
     * @param listener 业务回调实现。
     */
    protected fun handleLoginResult(
        status: Int,
        authLoginResult: AuthLoginResult,
        request: IRequestBuilder,
        listener: IThirdPartyResult
    ) {
        // A status other than success, failure or cancel matches no branch, so the listener gets
        // no callback at all.
        when (status) {
            ThirdSDKAuthManager.AuthCode.SUCCESS.code -> postRequest(request, listener)
            // Authorization failures always report code -1 with the auth layer's message, while
            // network failures in postRequest keep the server's own code.
            ThirdSDKAuthManager.AuthCode.FAILURE.code -> listener.onFailed(-1, authLoginResult.errorMessage.toString())
            ThirdSDKAuthManager.AuthCode.CANCEL.code -> listener.onCancel()
        }
    }

    /**
     * 读取 SDK 内置字符串资源。
     *
     * @param resId 字符串资源 ID。
     * @param fallback 未命中时的兜底文案。
     * @param args 占位参数。
     */
    protected fun funnyString(@StringRes resId: Int, fallback: String, vararg args: Any): String {
        // Looking up the current activity may throw; the error is swallowed and the resolver is
        // given null instead, so a missing activity does not stop the string lookup.
        val activity = try {
            GlobalManager.getActivity()
        } catch (e: Throwable) {
            null
        }
        return FunnyStringResolver.get(activity, resId, fallback, *args)
    }

    /**
     * 发起HTTP请求，向服务器传递登录令牌并处理响应结果。
     *
     * @param request 封装登录信息的请求构建器
     * @param listener 登录结果监听器，处理成功或失败的回调
     */
    private fun postRequest(request: IRequestBuilder, listener: IThirdPartyResult) {
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onFailure(error: BaseServiceError, header: HashMap<String, Any>) {
                Logger.logWarn("登录失败：${error.code}, ${error.message}", TAG)
                listener.onFailed(error.code, error.message)
            }

            override fun onSuccess(isCache: Int, result: String, header: HashMap<String, Any>) {
                val model = JSONTool.fromJson(result, LoginResultModel::class.java)
                // A response body that does not parse into the model is reported as failure -1
                // with a localized message, which falls back to the built-in default text.
                if (model == null) {
                    listener.onFailed(-1, funnyString(R.string.funny_login_result_parse_failed, "登录返回数据解析异常"))
                } else {
                    listener.onSuccess(model)
                }
            }
        })
    }

}
