/*
 * Wraps a shared OkhttpManager as a process-wide singleton that issues GET, DELETE, form POST,
 * JSON POST and byte download requests and turns their raw callbacks into listener calls or
 * coroutine results. The client is set up lazily: every request method calls init with logging off
 * if nothing has initialised it yet, so callers may skip init entirely. Text responses are
 * re-posted to the main dispatcher, where status 200 goes to onSuccess and any other status, or a
 * transport failure, is turned into a BaseServiceError by convertServiceError. Global headers, the
 * cached User-Agent, timeouts and the language header all go into the same OkhttpManager instance
 * and affect every later request.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interceptors.HeaderInterceptor
import com.belletec.sdk.core.interceptors.HttpLoggerInterceptor
import com.belletec.sdk.core.interceptors.RetryInterceptor
import com.belletec.sdk.core.interceptors.TokenRefreshInterceptor
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.NetworkUtils
import com.belletec.sdk.network.HttpBytesCallback
import com.belletec.sdk.network.HttpCallback
import com.belletec.sdk.network.OkhttpManager
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object HttpManager {
    /**
     * Set only at the end of init, so a second init call does nothing and the first enableLog
     * value wins until updateEnableLog changes it.
     */
    private var isInit = false
    private val mOkhttpHttpManager = OkhttpManager()
    /**
     * Empty until getUserAgent builds it; after that the first value is reused for the rest of the
     * process, even if the locale changes later.
     */
    private var userAgent = ""

    fun init(enableLog: Boolean) {
        if (isInit) {
            return
        }
        Logger.logInfo("HttpManager=>init - start")
        // The interceptors are registered before initOkHttp is called, and the guard above keeps
        // them from being added twice: /v1/pay signing and retries, token refresh, logging.
        mOkhttpHttpManager.addInterceptor(HeaderInterceptor())
        mOkhttpHttpManager.addInterceptor(RetryInterceptor())
        mOkhttpHttpManager.addInterceptor(TokenRefreshInterceptor())
        mOkhttpHttpManager.addInterceptor(HttpLoggerInterceptor())
        mOkhttpHttpManager.initOkHttp(InternalConfiguration.getServiceApiBaseUrl(), enableLog)
        isInit = true
    }

    fun updateEnableLog(enableLog: Boolean) {
        if (!isInit) {
            // Initialises with the requested flag rather than false, so logging is on from the
            // first request when updateEnableLog runs before any other call.
            init(enableLog)
        }
        mOkhttpHttpManager.updateEnableLog(enableLog)
    }

    fun setEnableIpConnect(enableIpConnect: Boolean) {
        mOkhttpHttpManager.setEnableIpConnect(enableIpConnect)
    } /**
     * 下载二进制数据（图片、音频、视频等）
     * @param url 下载URL（完整URL）
     * @param headers 可选请求头
     * @param maxBytes 最大下载限制
     * @return 下载的二进制数据，如果下载失败则返回null
     */
    suspend fun downloadBytes(
        url: String, headers: HashMap<String, String>? = null, maxBytes: Long = 50 * 1024 * 1024
    ): ByteArray? {
        // Only non-200 status codes and transport failures produce null; a 200 response gives the
        // body bytes. The default limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        return suspendCancellableCoroutine { continuation ->
            if (!isInit) {
                init(false)
            }
            mOkhttpHttpManager.downloadBytes(
                url, headers, maxBytes, object : HttpBytesCallback {
                    override fun onFailure(code: Int, message: String) {
                        Logger.logError("HttpManager=>downloadBytes - failed, code:$code, message:$message")
                        // The isActive checks keep the continuation from being resumed after the
                        // coroutine has been cancelled or has already been resumed.
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }

                    override fun onResponse(
                        code: Int, response: ByteArray, headers: HashMap<String, Any>
                    ) {
                        // Only exactly 200 counts as success, so a 204 or 206 response also comes
                        // back as null.
                        if (code == 200) {
                            if (continuation.isActive) {
                                continuation.resume(response)
                            }
                        } else {
                            Logger.logError("HttpManager=>downloadBytes - HTTP error:$code")
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                        }
                    }
                })
        }
    }

    /**
     * 封装http的get请求
     * @param url 请求url
     * @param path 请求path
     * @param params 请求参数
     * @param listener http请求返回的监听
     */
    fun get(
        url: String,
        path: String,
        params: HashMap<String, Any>,
        headers: HashMap<String, String>?,
        listener: IHttpListener
    ) {
        if (!isInit) {
            init(false)
        }
        mOkhttpHttpManager.get(url, path, params, headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                // A new main-thread scope is started for each callback so the listener always runs
                // on the main thread; this failure path passes no response headers to the
                // listener.
                CoroutineScope(Dispatchers.Main).launch {
                    val e = convertServiceError(code, message)
                    listener.onFailure(e)
                }
            }

            override fun onResponse(code: Int, response: String, headers: HashMap<String, Any>) {
                // The trace id is read and logged on the callback thread before the switch to
                // main, and is attached to the error on non-200 responses.
                val traceId = getTraceId(headers)
                Logger.logInfo("HttpManager=>get - path:$path, trace-id:$traceId")
                CoroutineScope(Dispatchers.Main).launch {
                    if (code == 200) {
                        listener.onSuccess(code, response, headers)
                    } else {
                        // For non-200 responses the body text is the message that is parsed, so a
                        // JSON error body from the server can fill in the error fields.
                        val e = convertServiceError(code, response, traceId)
                        listener.onFailure(e, headers)
                    }
                }
            }
        })
    }

    /**
     * 封装http的delete请求
     * @param url 请求url
     * @param path 请求path
     * @param params 请求参数
     * @param listener http请求返回的监听
     */
    fun delete(
        url: String,
        path: String,
        params: HashMap<String, Any>,
        headers: HashMap<String, String>?,
        listener: IHttpListener
    ) {
        if (!isInit) {
            init(false)
        }
        mOkhttpHttpManager.delete(url, path, params, headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                CoroutineScope(Dispatchers.Main).launch {
                    val e = convertServiceError(code, message)
                    listener.onFailure(e)
                }
            }

            override fun onResponse(code: Int, response: String, headers: HashMap<String, Any>) {
                val traceId = getTraceId(headers)
                Logger.logInfo("HttpManager=>delete - path:$path, trace-id:$traceId")
                CoroutineScope(Dispatchers.Main).launch {
                    if (code == 200) {
                        listener.onSuccess(code, response, headers)
                    } else {
                        val e = convertServiceError(code, response, traceId)
                        listener.onFailure(e, headers)
                    }
                }
            }
        })
    }

    /**
     * 封装http的post请求
     * @param url 请求url
     * @param path 请求path
     * @param params 请求参数
     * @param listener http请求返回的监听
     */
    fun post(
        url: String,
        path: String,
        params: HashMap<String, Any>,
        headers: HashMap<String, String>?,
        listener: IHttpListener
    ) {
        if (!isInit) {
            init(false)
        }
        mOkhttpHttpManager.post(url, path, params, headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                CoroutineScope(Dispatchers.Main).launch {
                    val e = convertServiceError(code, message)
                    // Unlike get and delete, this failure path passes an empty header map to the
                    // listener, not the single-argument overload.
                    listener.onFailure(e, HashMap())
                }
            }

            override fun onResponse(code: Int, response: String, headers: HashMap<String, Any>) {
                val traceId = getTraceId(headers)
                Logger.logInfo("HttpManager=>post - path:$path, trace-id:$traceId")
                CoroutineScope(Dispatchers.Main).launch {
                    if (code == 200) {
                        listener.onSuccess(code, response, headers)
                    } else {
                        val e = convertServiceError(code, response, traceId)
                        listener.onFailure(e, headers)
                    }
                }
            }
        })
    }

    /**
     * 封装http的postJson请求
     * @param url 请求url
     * @param path 请求path
     * @param jsonBody JSON格式的请求体
     * @param headers 请求头
     * @param listener http请求返回的监听
     */
    fun postJson(
        url: String,
        path: String,
        jsonBody: String,
        headers: HashMap<String, String>?,
        listener: IHttpListener
    ) {
        if (!isInit) {
            init(false)
        }
        // The body is sent as the given JSON string, with no conversion from a params map as post
        // does.
        mOkhttpHttpManager.postJson(url, path, jsonBody, headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                CoroutineScope(Dispatchers.Main).launch {
                    val e = convertServiceError(code, message)
                    listener.onFailure(e, HashMap())
                }
            }

            override fun onResponse(code: Int, response: String, headers: HashMap<String, Any>) {
                val traceId = getTraceId(headers)
                Logger.logInfo("HttpManager=>postJson - path:$path, trace-id:$traceId")
                CoroutineScope(Dispatchers.Main).launch {
                    if (code == 200) {
                        listener.onSuccess(code, response, headers)
                    } else {
                        val e = convertServiceError(code, response, traceId)
                        listener.onFailure(e, headers)
                    }
                }
            }
        })
    }

    /**
     * 检测网络是否可用
     */
    fun checkNetWorkAvailable(activity: Activity): Boolean {
        val networkAvailable = NetworkUtils.isNetworkAvailable(activity)
        Logger.logInfo("HttpManager=>checkNetWorkAvailable - available: $networkAvailable")
        // The value from NetworkUtils is only logged; the result returned comes from
        // GlobalManager.
        return GlobalManager.checkNetWorkAvailable()
    }

    fun getTraceId(headerMap: HashMap<String, Any>): String {
        // The key lookup is exact and case-sensitive, so a header stored as "Trace-Id" yields an
        // empty string; a present value is converted with toString whatever its type.
        return if (headerMap.isNotEmpty() && headerMap.contains("trace-id")) {
            headerMap["trace-id"].toString()
        } else {
            ""
        }
    }

    fun setConnectTimeOut(timeOut: Int) {
        // Zero or negative values are ignored and leave the previous timeout in place.
        if (timeOut <= 0) {
            return
        }
        mOkhttpHttpManager.setConnectTimeOut(timeOut)
    }

    fun setGlobalHeader(activity: Activity, headersMap: HashMap<String, String>) {
        // GlobalManager must be pre-initialised before the User-Agent is built, because
        // getUserAgent reads the SDK version from it.
        if (!GlobalManager.isPreInit()) {
            GlobalManager.preInit(activity)
        } else {
            GlobalManager.updateActivity(activity)
        }
        // Values the caller already supplied are kept; only missing User-Agent and Accept-Language
        // entries are added, and they are written into the caller's own map.
        if (!headersMap.containsKey("User-Agent")) {
            headersMap["User-Agent"] = getUserAgent(activity)
        }
        if (!headersMap.containsKey("Accept-Language")) {
            headersMap["Accept-Language"] = LangUtil.getCurLang(activity)
        }
        mOkhttpHttpManager.setHeader(headersMap)
    }

    /**
     * 更新 Accept-Language 请求头
     * @param language 语言代码，如 "zh-Hans", "en" 等
     */
    internal fun updateLanguageHeader(language: String) {
        // Sends a one-entry map, so only Accept-Language is passed to setHeader here, e.g. "en".
        val headers = hashMapOf("Accept-Language" to language)
        mOkhttpHttpManager.setHeader(headers)
    }

    private fun getUserAgent(activity: Activity): String {
        if (userAgent.isNotEmpty()) {
            return userAgent
        }
        // getPackageInfo throws PackageManager.NameNotFoundException if the package cannot be
        // found; that exception is not caught here.
        val versionName =
            activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_META_DATA).versionName
        val sdkVersion = GlobalManager.getSdkVersion(false)
        val locale = Locale.getDefault()
        // For example, package com.example.game at version 1.2, SDK version 3.0, locale en-US on
        // Android 13 gives "com.example.game/1.2 ChannelSDK/3.0 (Linux; U; Android 13; en-US;
        // <model> Build/<id>)".
        userAgent =
            "${activity.packageName}/${versionName} ChannelSDK/${sdkVersion} (Linux; U; Android ${Build.VERSION.RELEASE}; ${locale.language}-${locale.country}; ${Build.MODEL} Build/${Build.ID})"
        return userAgent
    }

    internal fun convertServiceError(code: Int, message: String, traceId: String = ""): BaseServiceError {
        // The message is first parsed as a server JSON error body; when parsing gives null, as
        // with a plain-text transport message, a new error holds the raw status, the message and
        // the trace id.
        var e = JSONTool.fromJson(message, BaseServiceError::class.java)
        if (e == null) {
            e = BaseServiceError(code, message, traceId)
        } else {
            // The trace id from the response header always replaces any value parsed from the
            // body, even when the header value is empty.
            e.traceId = traceId
            // A parsed code of -1 is replaced by the HTTP status, so a 401 response whose body has
            // code -1 yields code 401, while any other parsed code is kept.
            if (e.code == -1) {
                e.code = code
            }
        }
        return e
    }
}
