/*
 * Sends the guest-login request and routes its outcome to the given failure and success callbacks.
 * invoke builds a PostGuestRequest from deviceId and channel, wraps the callbacks in a
 * GuestLoginRequestListener, and checks the network first. It then takes the base URL, versioned
 * path, parameters and headers from the builder. It dispatches by HTTP method to HttpManager,
 * using a matching listener that parses the body. No network, an unknown method and an exception
 * while building all end in the same onFailure.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.login.request.PostGuestRequest
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.network.IRequestBuilder
import com.belletec.sdk.core.network.error.ServiceError
import com.belletec.sdk.core.utils.Logger
import java.util.Locale

/**
 * 发起 Guest 登录 HTTP 请求
 *
 */
internal class GuestLoginRequestAction(
    private val onFailureCallback: (BaseServiceError) -> Unit,
    private val onSuccessCallback: (Int, LoginResultModel, HashMap<String, Any>) -> Unit,
) : Function2<String, String, Unit> {

    override fun invoke(
        deviceId: String,
        channel: String
    ) {
        val requestBuilder: IRequestBuilder = PostGuestRequest(uniqueID = deviceId, channel = channel)
        val requestListener: IHttpRequestListener<LoginResultModel> = GuestLoginRequestListener(
            onFailureCallback = onFailureCallback,
            onSuccessCallback = onSuccessCallback,
        )
        Logger.logInfo("RequestHttpManager=>request - start")
        // With no network, nothing is sent and the failure is reported synchronously on the
        // calling thread.
        if (!HttpManager.checkNetWorkAvailable(GlobalManager.activity)) {
            Logger.logInfo("RequestHttpManager=>request - 当前没有可用网络")
            requestListener.onFailure(ServiceError.networkConnectFailed)
        } else {
            try {
                val method = requestBuilder.method()
                // 未配置 baseUrl 时使用默认服务地址
                val baseUrl = requestBuilder.baseUrl().ifEmpty { InternalConfiguration.serviceApiBaseUrl }
                val version = requestBuilder.version()
                val path = requestBuilder.path()
                // Version and path are joined with exactly one slash: version "v1" with path
                // "/guest" or "guest" both give "v1/guest".
                val fullPath = if (path.startsWith("/")) version + path else "$version/$path"
                val parameters = requestBuilder.parameters()
                val headers = requestBuilder.headers()
                // The method is lowercased with Locale.ROOT, so "POST" and "post" match alike
                // whatever the device locale. Any other method fails with notNetworkMethod.
                when (method.lowercase(Locale.ROOT)) {
                    "post" -> HttpManager.post(baseUrl, fullPath, parameters, headers, GuestLoginPostListener(requestListener))
                    "get" -> HttpManager.get(baseUrl, fullPath, parameters, headers, GuestLoginGetListener(requestListener))
                    "delete" -> HttpManager.delete(baseUrl, fullPath, parameters, headers, GuestLoginDeleteListener(requestListener))
                    else -> requestListener.onFailure(ServiceError.notNetworkMethod)
                }
            } catch (e: Exception) {
                Logger.logInfo("RequestHttpManager=>SendRequest - error. message=" + e.message)
                requestListener.onFailure(ServiceError.unknownError)
            }
        }
    }
}
