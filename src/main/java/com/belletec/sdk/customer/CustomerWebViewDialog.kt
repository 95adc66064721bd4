/*
 * The customer-service page in a full-screen dialog over the game's activity, the DIALOG form of
 * CustomerWebViewActivity: the same navigation bar, the same funnyapp:// links (nativebridge opens
 * a link, close closes) and the same file chooser. show opens it through
 * CustomerWebViewDialogRecoveryManager, which builds it and brings it back at the page it reached
 * after its activity is recreated; each page reached goes to onUrlChanged, and closing it to
 * onClose. The game is told of the open and the close (CustomerObservable). A render process that
 * dies rebuilds the WebView at the page it was on (RenderProcessGoneLambda). The game's activity
 * does not hand activity results to the media picker, so the file chooser runs the picker through
 * its proxy activity.
 */
package com.belletec.sdk.customer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.belletec.sdk.core.customer.observer.CustomerObservable
import com.belletec.sdk.core.utils.Base64Util
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.web.WebViewRenderRecoveryHelper
import com.belletec.sdk.core.web.WebViewSettingManager
import com.belletec.sdk.customer.enums.HostAction
import com.belletec.sdk.customer.enums.NativeAction
import com.belletec.sdk.customer.model.NativeParams
import com.belletec.sdk.mediapicker.FunnyMediaPicker
import com.google.gson.Gson

class CustomerWebViewDialog(
    private val activity: Activity,
    private val entryUrl: String,
    private val onUrlChanged: (String) -> Unit,
    private val onClose: () -> Unit,
) : Dialog(activity, R.style.FunnyWebDialogFullscreen) {

    private lateinit var container: ViewGroup
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /** The last page that finished loading; the entry page until then. */
    private var currentUrl = entryUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_funny_web_page)
        setCancelable(false)
        progressBar = findViewById(R.id.funny_web_dialog_pb)
        container = findViewById(R.id.funny_web_dialog_view_container)
        findViewById<View>(R.id.funny_web_dialog_btn_backward).setOnClickListener {
            webView?.takeIf { it.canGoBack() }?.goBack()
        }
        findViewById<View>(R.id.funny_web_dialog_btn_forward).setOnClickListener {
            webView?.takeIf { it.canGoForward() }?.goForward()
        }
        findViewById<View>(R.id.funny_web_dialog_btn_close).setOnClickListener { close() }
        // A dismiss for a configuration change (the recovery manager's) ends only this WebView.
        setOnDismissListener { WebViewRenderRecoveryHelper.destroyWebView(webView, TAG) }
        createWebView(entryUrl)
    }

    /** The page the WebView shows now, for the recovery manager to reopen. */
    fun snapshotUrl(): String = webView?.url ?: currentUrl

    /** Rebuilds the WebView at [url] (the current page when empty) after its render process died. */
    internal fun recreateWebView(url: String) {
        WebViewRenderRecoveryHelper.destroyWebView(webView, TAG)
        createWebView(url.ifEmpty { currentUrl })
    }

    private fun createWebView(url: String) {
        val view = WebViewRenderRecoveryHelper.createWebView(activity, container) { created ->
            WebViewSettingManager.initWebViewSetting(created)
            created.webViewClient = PageClient()
            created.webChromeClient = ChromeClient()
        }
        webView = view
        Logger.logDebug("$TAG=>createWebView - url:${url.substringBefore('?')}")
        view.loadUrl(url)
    }

    @Deprecated("Dialog.onBackPressed")
    override fun onBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else close()
    }

    /** The player closes the page: the game is told, and the recovery manager ends the flow. */
    private fun close() {
        if (!isShowing) return
        dismiss()
        CustomerObservable.notifyClose()
        onClose()
    }

    private fun nativeBridge(params: NativeParams) {
        if (params.action != NativeAction.OPEN_URL.key) return
        if (params.type == 0) {
            // 内置: the link opens in the SDK's customer web screen
            CustomerWebViewActivity.start(activity, params.link)
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(params.link)))
        }
    }

    private inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            when (uri.scheme) {
                // Only the page the dialog opened with may call it; a site browsed to from it is
                // ignored.
                "funnyapp" -> if (!Uri.parse(view.url ?: "").host.equals(Uri.parse(entryUrl).host, true)) {
                    Logger.logError("$TAG=>${uri.host} from ${view.url} ignored")
                } else when (uri.host) {
                    HostAction.NATIVE_BRIDGE.key -> {
                        val query = uri.getQueryParameter("params")
                        if (query == null) {
                            Logger.logError("$TAG=>nativebridge - params missing")
                        } else {
                            try {
                                nativeBridge(Gson().fromJson(Base64Util.decode(query), NativeParams::class.java))
                            } catch (e: Exception) {
                                Logger.logError("$TAG=>nativebridge - ${e.message}")
                            }
                        }
                    }
                    HostAction.CLOSE.key -> close()
                    else -> Logger.logError("$TAG=>Unknown host: ${uri.host}")
                }
                "http", "https" -> view.loadUrl(url)
                else -> Logger.logError("$TAG=>Unknown scheme: ${uri.scheme}")
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            currentUrl = url
            onUrlChanged(url)
            findViewById<View>(R.id.funny_web_dialog_title_container).visibility = View.GONE
        }

        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            val current = webView ?: return super.onRenderProcessGone(view, detail)
            // The bar comes back so that the rebuilt page can be closed even before it loads.
            findViewById<View>(R.id.funny_web_dialog_title_container).visibility = View.VISIBLE
            return WebViewRenderRecoveryHelper.handleRenderProcessGone(
                activity, current, view, view?.url ?: currentUrl, entryUrl, RenderProcessGoneLambda(this@CustomerWebViewDialog)
            ) || super.onRenderProcessGone(view, detail)
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar?.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            progressBar?.progress = newProgress
        }

        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
        ): Boolean {
            Logger.logDebug("$TAG=>onShowFileChooser - mode:${fileChooserParams?.mode}")
            FunnyMediaPicker.startPickMediaByProxy(
                activity, 6, FileChooserCallback(filePathCallback), false, fileChooserParams?.isCaptureEnabled == true
            )
            return true
        }
    }

    companion object {
        private const val TAG = "CustomerWebViewDialog"

        /** Opens the page at [url] over [activity] and tells the game it is open. */
        fun show(activity: Activity, url: String) {
            CustomerWebViewDialogRecoveryManager.show(activity, url)
            CustomerObservable.notifyOpen()
        }
    }
}
