/*
 * Exposes native operations to a WebView page as JavaScript-callable methods: closing or
 * completing the page, reporting events, returning local accounts or the login token, opening
 * customer service, and binding or unbinding accounts. Most calls parse the page's JSON argument
 * and read a "callback" name. They then do the work on a new coroutine, on Main or on IO for event
 * reports. Replies go back through invokeWebJsMethod with a JSONObject, that callback name and a
 * method label. Bind and bind-completion logic is handed to a
 * BaseJavaScriptBridgeIdentityEventFlow, and when isUserCenter is true, bind and unbind also send
 * start and finish notices through UserCenterObservable.
 */
package com.belletec.sdk.core.web

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.belletec.sdk.core.customer.CustomerCoreManager
import com.belletec.sdk.core.login.LoginRecordManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.JSBridgeManger
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.usercenter.UserCenterIdentityEventCoordinator
import com.belletec.sdk.core.usercenter.UserCenterJSBridgeManager
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

// JS 桥接回调中使用的方法名
private const val JS_BIND_COMPLETED_NAME = "bindCompleted"

private const val JS_BIND_NAME = "bind"

/**
 * Passed as the method label in every unbind reply, success or failure.
 */
private const val JS_UNBIND_NAME = "unbind"

class BaseJavaScriptBridge(
    val activity: Activity,
    val webView: WebView,
    val name: String = "FunnyJavaScriptKit",
    val callback: IJsBridgeCallback? = null,
    val isUserCenter: Boolean = false
) {

    /**
     * GET_CONFIG and GET_TOKEN_CODE are both the synchronous return values and the reply labels of
     * their methods. BIND_RESULT is the key, and BIND_SUCCESS or BIND_FAILURE the value, in unbind
     * replies.
     */
    companion object {
        private const val TAG = "BaseJavaScriptBridge"

        const val GET_TOKEN_CODE = "getTokenCode"
        const val GET_CONFIG = "getConfig"
        const val BIND_RESULT = "result"
        const val BIND_SUCCESS = "success"
        const val WEB_TRACK_DATA_KEY_CALL_BACK = "callback"
        const val BIND_ERROR = "error"
        const val BIND_FAILURE = "failure"
        const val BIND_CANCEL = "cancel"
    }

    /**
     * isUserCenter is passed as a lambda, so the flow and the coordinator read the constructor
     * value when each event happens. Every collaborator is injected as a lambda that forwards to
     * UserCenterJSBridgeManager or UserCenterObservable.
     */
    private val identityEventFlow = BaseJavaScriptBridgeIdentityEventFlow(
        isUserCenter = { isUserCenter },
        identityCoordinator = UserCenterIdentityEventCoordinator(
            isUserCenter = { isUserCenter },
            notifyIdentityChanged = { UserCenterObservable.notifyOnIdentityChanged(it) }
        ),
        notifyBindCompleted = { UserCenterObservable.notifyBindCompleted() },
        updateUserProfileWithProfile = { onSuccess, onFailure ->
            UserCenterJSBridgeManager.updateUserProfileWithProfile(onSuccess, onFailure)
        },
        bindProviderAccountWithProfile = { bridgeActivity, type, onSuccess, onFailure ->
            UserCenterJSBridgeManager.bindProviderAccountWithProfile(
                bridgeActivity,
                type,
                onSuccess,
                onFailure
            )
        },
        notifyBindFinish = { isSuccess, code, message ->
            UserCenterObservable.notifyBindFinish(isSuccess, code, message)
        }
    )

    @JavascriptInterface
    fun close(data: String) {
        Logger.logDebug("$TAG=>trackData - close")
        // Bridge methods are invoked off the main thread, so the call to the host callback is
        // moved to Main. When callback is null, nothing happens.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.close(data)
        }
    }

    @JavascriptInterface
    fun trackData(data: String, event: String) {
        Logger.logDebug("$TAG=>trackData - event: $event, data: $data")
        // Reporting runs on IO, so the JavaScript call returns without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            GlobalManager.reportEvent(event, data)
        }
    }

    @JavascriptInterface
    fun complete(data: String) {
        Logger.logDebug("$TAG=>complete - data: $data")
        CoroutineScope(Dispatchers.Main).launch {
            callback?.complete(data)
        }
    }

    /**
     * android原生给H5提供了获取本地账号列表的接口
     * */
    @JavascriptInterface
    fun getConfig(data: String): String {
        Logger.logDebug("$TAG=>getConfig - data: $data")

        // Malformed JSON throws JSONException here, before any work starts.
        val jsonObject = JSONObject(data)

        val funnyCallbackJS = jsonObject.optString(WEB_TRACK_DATA_KEY_CALL_BACK, "")
        // An empty or missing callback name means no reply is sent, but GET_CONFIG is still
        // returned.
        if (funnyCallbackJS.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val accountList = LoginRecordManager.getLocalAccountToUserCenter()
                val accountListData = JSONTool.toJson(accountList)

                Logger.logDebug("$TAG=>getConfig - accountList: $accountListData")

                // The JSONObject constructor needs the serialized account data to be a JSON
                // object; anything else throws inside the coroutine.
                val jsonObj = JSONObject(accountListData)
                invokeWebJsMethod(jsonObj, funnyCallbackJS, GET_CONFIG, webView)
            }
        }

        // The page gets only this label right away; the account data arrives later through the
        // callback.
        return GET_CONFIG
    }

    @JavascriptInterface
    fun getTokenCode(data: String): String {
        Logger.logDebug("$TAG=>getTokenCode - data: $data")
        val jsonObject = JSONObject(data)

        val funnyCallbackJS = jsonObject.optString(WEB_TRACK_DATA_KEY_CALL_BACK, "")
        if (funnyCallbackJS.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                val tokenCode = AccountManager.getToken()
                // Only emptiness is logged, never the token itself.
                Logger.logDebug("$TAG=>getTokenCode - token: ${if (tokenCode.isNullOrEmpty()) "empty" else "***"}")

                val jsonObj = JSONObject().apply {
                    // If getToken returns null, JSONObject.put removes the key, so the reply
                    // becomes {}.
                    put("token", tokenCode)
                }

                invokeWebJsMethod(jsonObj, funnyCallbackJS, GET_TOKEN_CODE, webView)
            }
        }

        return GET_TOKEN_CODE
    }

    @JavascriptInterface
    fun bindCompleted(data: String) {
        Logger.logDebug("$TAG=>bindComplete - data: $data")
        // No dispatcher switch is made here; the flow's bindCompleted runs on the bridge thread
        // and answers through the given lambda.
        identityEventFlow.bindCompleted(data) { jsonObject, methodName, webJsName ->
            invokeWebJsMethod(jsonObject, methodName, webJsName, webView)
        }
    }

    @JavascriptInterface
    fun openFeedback(data: String) {
        Logger.logDebug("$TAG=>openFeedback - data: $data")

        CoroutineScope(Dispatchers.Main).launch {
            CustomerCoreManager.openCustomer(activity, "", "")
        }
    }

    @JavascriptInterface
    fun bind(data: String) {
        Logger.logDebug("$TAG=>bind - data: $data")
        // The start notice is sent before parsing. getString below throws when "type" or
        // "callback" is missing, so a parse error can follow a start notice.
        if (isUserCenter) {
            UserCenterObservable.notifyOnBindStart()
        }
        val jsonObject = JSONObject(data)
        val type = jsonObject.getString("type")
        val webJsMethodName = jsonObject.getString(WEB_TRACK_DATA_KEY_CALL_BACK)

        // Unlike unbind, the whole bind flow is launched on Main with the activity, the provider
        // type and the page's callback name.
        CoroutineScope(Dispatchers.Main).launch {
            identityEventFlow.bind(activity, type, webJsMethodName) { jsonResult, methodName, webJsName ->
                invokeWebJsMethod(jsonResult, methodName, webJsName, webView)
            }
        }
    }

    @JavascriptInterface
    fun unbind(data: String) {
        Logger.logDebug("$TAG=>unbind - data: $data")
        if (isUserCenter) {
            UserCenterObservable.notifyUnBindStart()
        }
        val jsonObject = JSONObject(data)

        val id = jsonObject.getString("id")
        val webJsMethodName = jsonObject.getString(WEB_TRACK_DATA_KEY_CALL_BACK)

        // On success the reply is {"result":"success"}. On failure it is
        // {"result":"failure","error":message}, and code reaches only the observable.
        UserCenterJSBridgeManager.unBind(id, {
            val jsonResult = JSONObject().apply {
                put(BIND_RESULT, BIND_SUCCESS)
            }
            if (isUserCenter) {
                // Success is reported with code 0.
                UserCenterObservable.notifyUnBindFinish(true, 0, "解绑成功")
            }
            invokeWebJsMethod(jsonResult, webJsMethodName, JS_UNBIND_NAME, webView)
        }, { code, message ->
            val jsonResult = JSONObject().apply {
                put(BIND_RESULT, BIND_FAILURE)
                put("error", message)
            }
            if (isUserCenter) {
                UserCenterObservable.notifyUnBindFinish(false, code, message)
            }
            invokeWebJsMethod(jsonResult, webJsMethodName, JS_UNBIND_NAME, webView)
        })
    }

    /**
     * 交给H5处理的回调
     * */
    private fun invokeWebJsMethod(
        jsonObject: JSONObject,
        webJsMethodName: String,
        webJsName: String,
        webView: WebView
    ) {
        // Every reply to the page passes through this single forwarding call.
        JSBridgeManger.invokeWebJsMethod(jsonObject, webJsMethodName, webJsName, webView)
    }
}
