/*
 * Bridges Unity HTTP calls onto the SDK's HttpManager. Creating an instance pre-initialises the
 * base module with Unity's current activity and then initialises HttpManager. SendRequest parses a
 * JSON request description and, on an IO coroutine, routes it by method to get, post, postJson or
 * delete. Each of those first sets the connect timeout on the shared HttpManager and then issues
 * the call. On success it wraps the code, body and headers in a ResponseModel and sends that to
 * Unity as JSON; on failure it forwards the code and message, both through UnityThreadHandler.
 */
package com.belletec.sdk.bridge.base.unity

import com.belletec.sdk.base.manager.HttpManager
import com.belletec.sdk.base.model.RequestModel
import com.belletec.sdk.base.model.ResponseModel
import com.belletec.sdk.base.unity.UnityThreadHandler
import com.belletec.sdk.base.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.network.HttpCallback
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HttpManager4Unity {

    companion object {
        private const val TAG = "HttpManager4Unity"
    }

    init {
        // Has to run before HttpManager.init so the base module is pre-initialised with the
        // activity; ModuleInitManager skips this when it has already been done.
        ModuleInitManager.preInit(UnityPlayer.currentActivity)
        // 初始化Http模块
        HttpManager.init(false)
    }

    /**
     * 是否有可用网络
     * */
    fun HasNetwork(): Boolean {
        val netWorkAvailable = HttpManager.checkNetWorkAvailable(UnityPlayer.currentActivity)
        Logger.logInfo("$TAG=>HasNetwork - netWorkAvailable: $netWorkAvailable")
        return netWorkAvailable
    }

    /**
     * 设置公共请求请求头
     * */
    fun SetGlobalHeaders(json: String) {
        Logger.logInfo("$TAG=>SetGlobalHeaders - json: $json")
        // Only an empty string returns early, leaving any headers set before untouched; a blank
        // string still goes to the parser.
        if (json.isEmpty()) {
            return
        }
        // A JSON object becomes a string map, for example {"token":"abc"} gives token to abc,
        // stored on HttpManager for the current activity.
        val headers = JSONTool.jsonToMapString(json)
        HttpManager.setGlobalHeader(UnityPlayer.currentActivity, headers)
    }

    /**
     * 发送请求
     * */
    fun SendRequest(requestJson: String, callback: FunnySdkUnityCallBack) {
        // Prepares UnityThreadHandler before any branch below can report through it.
        UnityThreadHandler.init()
        Logger.logInfo("$TAG=>SendRequest - requestJson: $requestJson")
        try {
            // A parse failure lands in the catch below, which calls the callback directly on the
            // calling thread instead of through UnityThreadHandler.
            val requestModel = JSONTool.fromJson(requestJson, RequestModel::class.java)
            Logger.logInfo("$TAG=>SendRequest - requestModel: $requestModel")
            // Each call launches a new coroutine on the IO dispatcher, so SendRequest returns at
            // once, and exceptions thrown inside the coroutine do not reach the surrounding try.
            CoroutineScope(Dispatchers.IO).launch {
                // Matching is case-sensitive, so "get" or a null model falls to the else branch
                // and reports code -1.
                when (requestModel?.method) {
                    "GET" -> {
                        get(requestModel.url, requestModel.headers, requestModel.timeout, callback)
                    }
                    "POST" -> {
                        //是否是json请求
                        if (requestModel.body.isNotBlank()) {
                            // A non-blank body is sent as raw JSON and the parameters map is not
                            // used; a blank body sends the parameters map through post instead.
                            postJson(requestModel.url, requestModel.body, requestModel.headers, requestModel.timeout, callback)
                        } else {
                            post(
                                requestModel.url,
                                requestModel.parameters,
                                requestModel.headers,
                                requestModel.timeout,
                                callback
                            )
                        }
                    }
                    "DELETE" -> {
                        delete(requestModel.url, requestModel.headers, requestModel.timeout, callback)
                    }
                    else -> {
                        Logger.logInfo("$TAG=>SendRequest - 未找到对应的请求方式")
                        UnityThreadHandler.invokeFailureHandler(callback, -1, "未找到对应的请求方式")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logInfo("$TAG=>SendRequest - error. message=" + e.message)
            // Code -1 marks an error raised here; a null exception message becomes a generic
            // unknown-error text.
            callback.InvokeFailureHandler(-1, e.message ?: "遇到未知错误")
        }
    }

    fun delete(
        url: String,
        headers: HashMap<String, String>,
        timeOut: Int,
        callback: FunnySdkUnityCallBack
    ) {
        // The timeout is stored on the shared HttpManager, so it also applies to later requests
        // until another call changes it.
        HttpManager.setConnectTimeOut(timeOut)
        HttpManager.delete(url, "", HashMap(), headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                Logger.logInfo("$TAG=>delete - onFailure - code: $code, message:$message")
                UnityThreadHandler.invokeFailureHandler(callback, code, message)
            }

            override fun onResponse(code: Int, response: String, headers: String) {
                Logger.logInfo("$TAG=>delete - onResponse - code: $code, response:$response")
                // Whatever code onResponse reports is passed on through the success handler,
                // packed with the body and headers.
                val responseModel = ResponseModel(code, response, headers)
                UnityThreadHandler.invokeSuccessHandler(callback, JSONTool.toJson(responseModel))
            }

        })
    }

    fun get(url: String, headers: HashMap<String, String>, timeOut: Int, callback: FunnySdkUnityCallBack) {
        HttpManager.setConnectTimeOut(timeOut)
        // Passes an empty map for parameters, like delete, so only the url and headers describe
        // the request.
        HttpManager.get(url, "", HashMap(), headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                Logger.logInfo("$TAG=>get - onFailure - code: $code, message:$message")
                UnityThreadHandler.invokeFailureHandler(callback, code, message)
            }

            override fun onResponse(code: Int, response: String, headers: String) {
                Logger.logInfo("$TAG=>get - onResponse - code: $code, response:$response")
                val responseModel = ResponseModel(code, response, headers)
                UnityThreadHandler.invokeSuccessHandler(callback, JSONTool.toJson(responseModel))
            }

        })
    }

    fun post(
        url: String,
        params: HashMap<String, Any>,
        headers: HashMap<String, String>,
        timeOut: Int,
        callback: FunnySdkUnityCallBack
    ) {
        HttpManager.setConnectTimeOut(timeOut)
        // The caller's parameters map is handed to HttpManager.post unchanged.
        HttpManager.post(url, "", params, headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                Logger.logInfo("$TAG=>post - onFailure - code: $code, message:$message")
                UnityThreadHandler.invokeFailureHandler(callback, code, message)
            }

            override fun onResponse(code: Int, response: String, headers: String) {
                Logger.logInfo("$TAG=>post - onResponse - code: $code, response:$response")
                val responseModel = ResponseModel(code, response, headers)
                UnityThreadHandler.invokeSuccessHandler(callback, JSONTool.toJson(responseModel))
            }

        })
    }

    fun postJson(
        url: String,
        json: String,
        headers: HashMap<String, String>,
        timeOut: Int,
        callback: FunnySdkUnityCallBack
    ) {
        HttpManager.setConnectTimeOut(timeOut)
        // The body string is passed through as is and is not checked as JSON here.
        HttpManager.postJson(url, "", json, headers, object : HttpCallback {
            override fun onFailure(code: Int, message: String) {
                Logger.logInfo("$TAG=>postJson - onFailure - code: $code, message:$message")
                UnityThreadHandler.invokeFailureHandler(callback, code, message)
            }

            override fun onResponse(code: Int, response: String, headers: String) {
                Logger.logInfo("$TAG=>postJson - onResponse - code: $code, response:$response")
                val responseModel = ResponseModel(code, response, headers)
                UnityThreadHandler.invokeSuccessHandler(callback, JSONTool.toJson(responseModel))
            }

        })
    }

}
