package com.belletec.sdk.core.manager

import android.webkit.WebView
import com.belletec.sdk.base.utils.Logger
import org.json.JSONObject

object JSBridgeManger {

    /**
     * jsonObject goes in as a raw JSON literal. With a null webView nothing runs and no callback
     * fires.
     */
    fun invokeWebJsMethod(jsonObject: JSONObject, methodName: String, params: String, webView: WebView?) {
        Logger.logDebug("invokeWebJsMethod jsonObject=$jsonObject, methodName=$methodName, params=$params")
        // params is passed as an escaped string literal so quotes in it cannot break out of the call
        webView?.evaluateJavascript("javascript:${methodName}(${JSONObject.quote(params)},${jsonObject})"
        ) { value -> Logger.logDebug("valueCallback=$value") }
    }
}
