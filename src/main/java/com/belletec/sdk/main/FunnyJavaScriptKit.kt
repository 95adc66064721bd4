/*
 * Exposes native methods to WebView JavaScript through @JavascriptInterface. Each method logs its
 * input and parses any JSON arguments. It then forwards the request to the injected
 * IWebDataCallback, mostly by launching on the shared MainScope with either the Main or the IO
 * dispatcher. Methods that return a string return a fixed marker at once. Any real result is
 * delivered later by the callback, using the JS callback name taken from the request.
 */
package com.belletec.sdk.main

import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.callback.IWebDataCallback
import com.belletec.sdk.core.event.TrackDataManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.main.manager.UserCenterManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * 提供给 js 调用的方法
 */
open class FunnyJavaScriptKit(private val callback: IWebDataCallback) {

    private var mWebView: WebView? = null
    /**
     * Shared by every bridge call; a launch returns to JavaScript before its work runs on the
     * chosen dispatcher.
     */
    private var mainScope: CoroutineScope = MainScope()

    fun loadWebView(webView: WebView?) {
        mWebView = webView
    }

    /**
     * js 通知 native 操作完成
     */
    @JavascriptInterface
    fun complete(data: String) {
        // Moves to the main thread before notifying the callback; the data argument is only
        // logged.
        mainScope.launch(Dispatchers.Main) {
            Logger.logDebug("FunnyJavaScriptKit complete data=${data}")
            callback.complete()
        }
    }

    /**
     * js 调用 native 的数据上报方法
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun trackData(data: String, event: String): String {
        Logger.logDebug("FunnyJavaScriptKit trackData data=${data}  ,event=${event}")
        TrackDataManager.trackData(data, event, true)
        // Returns the fixed marker right away, not a result of the tracking call.
        return TRACK_DATA_RET_STR
    }

    /**
     * 获取 config 信息
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getConfig(data: String): String {
        Logger.logDebug("FunnyJavaScriptKit getConfig data=${data}")
        // Malformed JSON throws JSONException here, as the method declares.
        val jsonObject = JSONObject(data)
        val callback = jsonObject.optString("callback", "")
        // A missing or empty "callback" skips dispatch, but the marker is still returned; for
        // example, data "{}" gives "" and returns "getConfig".
        if (callback.isNotEmpty()) {
            mainScope.launch(Dispatchers.Main) {
                // The callback receives an empty JSONObject together with the JS function name it
                // should answer.
                this@FunnyJavaScriptKit.callback.getConfig(JSONObject(), callback)
            }
        }
        return "getConfig"
    }

    /**
     * 获取 token code
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getTokenCode(data: String): String {
        Logger.logDebug("FunnyJavaScriptKit getTokenCode data=${data}")
        val jsonObject = JSONObject(data)
        val callback = jsonObject.optString("callback", "")
        // Same rule as getConfig: without a callback name nothing is requested.
        if (callback.isNotEmpty()) {
            mainScope.launch(Dispatchers.Main) {
                this@FunnyJavaScriptKit.callback.getTokenCode(JSONObject(), callback)
            }
        }
        return "getTokenCode"
    }

    @JavascriptInterface
    fun bindCompleted(data: String) {
        Logger.logDebug("FunnyJavaScriptKit bindComplete data=${data}")
        // Called directly on the bridge's calling thread, with no dispatcher switch.
        this.callback.bindCompleted(data)
    }

    /**
     *  提供账号绑定功能
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun bind(data: String) {
        Logger.logDebug("FunnyJavaScriptKit bind data=${data}")
        val json = JSONObject(data)
        // getString throws if the key is absent, so both "type" and "callback" are required,
        // unlike the optString lookups above.
        val type = json.getString("type")
        val callback = json.getString("callback")
        // Binding is handed to the callback on the IO dispatcher.
        mainScope.launch(Dispatchers.IO) {
            this@FunnyJavaScriptKit.callback.bind(type, callback)
        }
    }

    /**
     * 解绑账号
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun unbind(data: String) {
        Logger.logDebug("FunnyJavaScriptKit unbind data=${data}")
        val json = JSONObject(data)
        // Both "id" and "callback" must be present, or getString throws before any work is
        // launched.
        val id = json.getString("id")
        val callback = json.getString("callback")
        mainScope.launch(Dispatchers.IO) {
            this@FunnyJavaScriptKit.callback.unBind(id, callback)
        }
    }

    /**
     * 打开意见反馈窗口
     */
    @JavascriptInterface
    fun openFeedback(data: String) {
        Logger.logDebug("FunnyJavaScriptKit openFeedback data=${data}")
        mainScope.launch(Dispatchers.Main) {
            val activity = GlobalManager.activity
            // With no current activity, the feedback request is dropped without notice.
            if (activity != null) {
                UserCenterManager.openFeedback(activity, "")
            }
        }
    }
}
