/*
 * WebViewClient base that reacts to a crashed renderer of its own WebView by calling the subclass
 * hook and showing a localized error toast.
 */
package com.belletec.sdk.core.ui.webview

import android.content.Context
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.core.R

abstract class BaseWebViewClient(val webView: WebView?, val context: Context) : WebViewClient() {
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Returning true tells WebView the crash was handled so the app process is not killed;
        // other views get the default handling.
        return if (view === webView) {
            onWebCrash()
            Toast.makeText(context, LangUtil.getFunnyString(context, R.string.funny_load_page_error), Toast.LENGTH_LONG).show()
            true
        } else {
            super.onRenderProcessGone(view, detail)
        }
    }

    abstract fun onWebCrash()

}
