/*
 * Sends requests described by an IRequestBuilder through HttpManager and reports the outcome to a
 * listener. Every entry point first checks that a network is available. It then builds the base
 * URL, versioned path, parameters and headers from the builder and dispatches on the method name.
 * Exceptions thrown while doing this become ServiceError.unknownError. request passes the raw
 * response string through, request2 parses it into a typed object, and the bodyData overload can
 * post a raw JSON body.
 */
package com.belletec.sdk.core.network

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.network.error.ServiceError
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

object RequestHttpManager {

    fun request(requestBuilder: IRequestBuilder, listener: IHttpListener) {

        Logger.logInfo("RequestHttpManager=>request - start")

        // 检测当前网络可用性
        if (!HttpManager.checkNetWorkAvailable(GlobalManager.activity)) {
            Logger.logInfo("RequestHttpManager=>request - 当前没有可用网络")
            // With no network nothing is built, and the listener gets networkConnectFailed
            // immediately.
            listener.onFailure(ServiceError.networkConnectFailed)
            return
        }

        //异常捕获
        try {
            val method = requestBuilder.method()
            val baseUrl = requestBuilder.baseUrl().ifEmpty { InternalConfiguration.serviceApiBaseUrl }
            val version = requestBuilder.version()
            var url = requestBuilder.path()
            // The version is joined with exactly one slash, so version "v1" with path "/user/info"
            // or "user/info" both give "v1/user/info".
            url = if (url.startsWith("/")) "$version$url" else "$version/$url"
            val params = requestBuilder.parameters()
            // For a POST, headers() calls parameters() again to build the signature, so both calls
            // work on the same builder map.
            val requestHeader = requestBuilder.headers()

            // Matching is case-insensitive, so "POST" works. Any other verb, such as put, reports
            // notNetworkMethod and sends nothing.
            when (method.lowercase()) {

                "get" -> HttpManager.get(baseUrl, url, params, requestHeader, listener)

                "post" -> HttpManager.post(baseUrl, url, params, requestHeader, listener)

                "delete" -> HttpManager.delete(baseUrl, url, params, requestHeader, listener)

                else -> listener.onFailure(ServiceError.notNetworkMethod)
            }
        } catch (ex: Exception) {
            Logger.logInfo("RequestHttpManager=>SendRequest - error. message=${ex.message}")
            // Only exceptions thrown while this block runs are caught here. The message is logged
            // and the listener gets the generic unknownError.
            listener.onFailure(ServiceError.unknownError)
        }
    }


    /**
     * Inline with a reified type so that T::class.java is available to Gson. Because the function
     * is public and inline, everything it references must be public as well.
     */
    inline fun <reified T: Any>  request2(requestBuilder: IRequestBuilder, listener: IHttpRequestListener<T>) {
        Logger.logInfo("RequestHttpManager=>request - start")

        // 检测当前网络可用性
        if (!HttpManager.checkNetWorkAvailable(GlobalManager.activity)) {
            Logger.logInfo("RequestHttpManager=>request - 当前没有可用网络")
            listener.onFailure(ServiceError.networkConnectFailed)
            return
        }

        //异常捕获
        try {
            val method = requestBuilder.method()
            val baseUrl = requestBuilder.baseUrl().ifEmpty { InternalConfiguration.serviceApiBaseUrl }
            val version = requestBuilder.version()
            var url = requestBuilder.path()
            url = if (url.startsWith("/")) "$version$url" else "$version/$url"
            val params = requestBuilder.parameters()
            val requestHeader = requestBuilder.headers()

            // Adapts the raw-string callback to the typed listener. Failures pass through
            // unchanged together with their headers.
            val callback = object : IHttpListener{
                override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                    listener.onFailure(serviceError, headers)
                }

                override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {

                    // Gson returns null for an empty response and may throw on malformed JSON.
                    // Both cases end up as null and become a parse-error failure carrying the
                    // trace id from the response headers.
                    val data = try {
                        JSONTool.gson.fromJson(response, T::class.java)
                    }catch (ex: Exception){null}

                    if (data != null)
                        listener.onSuccess(code, data, headers)
                    else
                        listener.onFailure(BaseServiceError(message = "解析数据异常", traceId = HttpManager.getTraceId(headers)), headers)
                }

            }

            when (method.lowercase()) {

                "get" -> HttpManager.get(baseUrl, url, params, requestHeader, callback)

                "post" -> HttpManager.post(baseUrl, url, params, requestHeader, callback)

                "delete" -> HttpManager.delete(baseUrl, url, params, requestHeader, callback)

                else -> listener.onFailure(ServiceError.notNetworkMethod)
            }
        } catch (ex: Exception) {
            Logger.logInfo("RequestHttpManager=>SendRequest - error. message=${ex.message}")
            listener.onFailure(ServiceError.unknownError)
        }
    }

    /**
     * Same flow as request, except that a POST with a non-empty bodyData sends it through postJson,
     * signed over that body, instead of the parameter map. An empty bodyData falls back to
     * HttpManager.post, and GET and DELETE ignore bodyData.
     */
    fun request(requestBuilder: IRequestBuilder, bodyData: String, listener: IHttpListener) {

        Logger.logInfo("RequestHttpManager=>request - start")

        // 检测当前网络可用性
        if (!HttpManager.checkNetWorkAvailable(GlobalManager.activity)) {
            Logger.logInfo("RequestHttpManager=>request - 当前没有可用网络")
            listener.onFailure(ServiceError.networkConnectFailed)
            return
        }

        //异常捕获
        try {
            val method = requestBuilder.method()
            val baseUrl = requestBuilder.baseUrl().ifEmpty { InternalConfiguration.serviceApiBaseUrl }
            val version = requestBuilder.version()
            var url = requestBuilder.path()
            url = if (url.startsWith("/")) "$version$url" else "$version/$url"
            val params = requestBuilder.parameters()
            val requestHeader = requestBuilder.headers()

            when (method.lowercase()) {

                "get" -> HttpManager.get(baseUrl, url, params, requestHeader, listener)

                "post" -> if (bodyData.isEmpty())
                              HttpManager.post(baseUrl, url, params, requestHeader, listener)
                          else {
                              // Signed over the body it sends, not over parameters() or body().
                              (requestBuilder as? RequestBuilder)?.let { requestHeader.putAll(it.signatureHandler(bodyData)) }
                              HttpManager.postJson(baseUrl, url, bodyData, requestHeader, listener)
                          }

                "delete" -> HttpManager.delete(baseUrl, url, params, requestHeader, listener)

                else -> listener.onFailure(ServiceError.notNetworkMethod)
            }

        } catch (ex: Exception) {
            Logger.logInfo("RequestHttpManager=>request - error. message=${ex.message}")
            listener.onFailure(ServiceError.unknownError)
        }
    }

}
