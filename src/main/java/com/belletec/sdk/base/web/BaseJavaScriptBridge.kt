/*
 * Exposes close, complete and trackData to page JavaScript via @JavascriptInterface. Each call is
 * forwarded to the optional IJsBridgeCallback on a new coroutine. close and trackData run on
 * Dispatchers.IO, and complete runs on Dispatchers.Main. With no callback set, the calls do
 * nothing.
 */
package com.belletec.sdk.base.web

import android.webkit.JavascriptInterface
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BaseJavaScriptBridge(
    val webView: WebView,
    val name: String = "FunnyJavaScriptKit",
    val callback: IJsBridgeCallback? = null
) {

    @JavascriptInterface
    fun close(data: String) {
        CoroutineScope(Dispatchers.IO).launch {
            callback?.close(data)
        }
    }

    @JavascriptInterface
    fun complete(data: String) {
        // 將callback設到主線程，由其他地方發起回調
        CoroutineScope(Dispatchers.Main).launch {
            callback?.complete(data)
        }
    }

    @JavascriptInterface
    fun trackData(data: String, event: String) {
        // 監聽前端埋點
        CoroutineScope(Dispatchers.IO).launch {
            callback?.trackData(data, event)
        }
    }
}
