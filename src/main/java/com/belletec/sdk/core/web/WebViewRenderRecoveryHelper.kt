/*
 * Manages WebView lifetime for recovery after a render-process crash. createWebView builds and
 * attaches a full-size view, and destroyWebView takes one down. handleRenderProcessGone checks
 * that the crash is in the current view, shows a toast, and passes the safest reload URL to the
 * caller's recreate lambda.
 */
package com.belletec.sdk.core.web

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.resource.R
import java.util.Locale

internal object WebViewRenderRecoveryHelper {

    private const val CHROME_SCHEME = "chrome://"
    private const val ABOUT_BLANK = "about:blank"
    private val blockedReloadUrls = setOf(
        "chrome://crash",
        "chrome://kill",
        "chrome://hang",
        ABOUT_BLANK
    )

    fun createWebView(
        activity: Activity,
        container: ViewGroup,
        configure: (WebView) -> Unit
    ): WebView {
        return WebView(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The view is attached before configure runs, so configure receives a WebView that
            // already sits in the container.
            container.addView(this)
            configure(this)
        }
    }

    fun destroyWebView(webView: WebView?, tag: String) {
        webView ?: return
        try {
            webView.stopLoading()
            webView.webChromeClient = null
            // A plain WebViewClient replaces the old client, so callbacks that arrive late during
            // teardown do not reach the previous handlers.
            webView.webViewClient = WebViewClient()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {
            // Errors during teardown are logged and swallowed, so callers never see an exception
            // from destroy.
            Logger.logError("$tag=>destroyWebView - error:${e.message}")
        }
    }

    fun handleRenderProcessGone(
        activity: Activity,
        currentWebView: WebView,
        crashedView: WebView?,
        reloadUrl: String,
        fallbackUrl: String,
        recreate: (String) -> Unit
    ): Boolean {
        // Returning false means this crash was not handled here, and the caller must deal with it.
        if (crashedView != currentWebView) {
            return false
        }

        ToastUtil.showToastShort(activity, LangUtil.getFunnyString(activity, R.string.funny_webview_render_recovery))
        recreate(resolveReloadUrl(reloadUrl, fallbackUrl))
        return true
    }

    private fun resolveReloadUrl(reloadUrl: String, fallbackUrl: String): String {
        val normalizedReloadUrl = reloadUrl.trim()
        val normalizedFallbackUrl = fallbackUrl.trim()
        return when {
            isRecoverableReloadUrl(normalizedReloadUrl) -> normalizedReloadUrl
            isRecoverableReloadUrl(normalizedFallbackUrl) -> normalizedFallbackUrl
            else -> ""
        }
    }

    private fun isRecoverableReloadUrl(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }

        // Locale.ROOT keeps the lowercasing independent of the device locale, so "ABOUT:BLANK"
        // matches the set.
        val normalizedUrl = url.lowercase(Locale.ROOT)
        if (normalizedUrl in blockedReloadUrls) {
            return false
        }

        return !normalizedUrl.startsWith(CHROME_SCHEME)
    }
}
