/*
 * The H5 user center in a full-screen dialog over the game's activity, the DIALOG form of
 * UserCenterActivity: the same page, navigation bar, JS bridge (FunnyJavaScriptKit, for the user
 * center) and funnyapp:// routes (switch, logout, close, delete, nativebridge) through
 * BaseWebViewClient. show opens it through UserCenterDialogRecoveryManager, which builds it and
 * brings it back after its activity is recreated. Its life is reported to the launch's session:
 * opened once (a dialog rebuilt after a configuration change resumes the session instead),
 * closed by the player or the page, and ended when it goes away for any other reason. Each page
 * reached goes to onUrlChange; onDismiss ends the recovery manager's flow, except for the dismiss
 * that waits for a configuration restore. The game's activity does not hand activity results to
 * the media picker, so the file chooser runs the picker through its proxy activity.
 */
package com.belletec.sdk.usercenter

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.collection.ArrayMap
import com.belletec.sdk.core.usercenter.UserCenterLifecycleSession
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.web.BaseJavaScriptBridge
import com.belletec.sdk.core.web.BaseWebViewClient
import com.belletec.sdk.core.web.IJsBridgeCallback
import com.belletec.sdk.core.web.WebViewRenderRecoveryHelper
import com.belletec.sdk.core.web.WebViewSettingManager
import com.belletec.sdk.mediapicker.FunnyMediaPicker
import com.belletec.sdk.mediapicker.callback.IMediaPickResult

internal class UserCenterDialog(
    context: Activity,
    private val url: String,
    private val lifecycleSession: UserCenterLifecycleSession,
    private val onUrlChange: (String) -> Unit,
    private val onDismiss: () -> Unit,
) : Dialog(context, R.style.FunnyWebDialogFullscreen) {

    private val activity: Activity = context

    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var currentUrl = url
    /** Set by dismissForConfigurationRestore: the session and the flow outlive this dismiss. */
    private var restoring = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_funny_web_page)
        setCancelable(false)
        progressBar = findViewById(R.id.funny_web_dialog_pb)
        findViewById<View>(R.id.funny_web_dialog_btn_backward).setOnClickListener {
            webView?.takeIf { it.canGoBack() }?.goBack()
        }
        findViewById<View>(R.id.funny_web_dialog_btn_forward).setOnClickListener {
            webView?.takeIf { it.canGoForward() }?.goForward()
        }
        findViewById<View>(R.id.funny_web_dialog_btn_close).setOnClickListener { closeSelf() }
        setOnDismissListener {
            WebViewRenderRecoveryHelper.destroyWebView(webView, TAG)
            if (!restoring) {
                lifecycleSession.terminateForContainerLoss("user center dialog dismissed")
                onDismiss()
            }
        }
        val container: ViewGroup = findViewById(R.id.funny_web_dialog_view_container)
        webView = WebViewRenderRecoveryHelper.createWebView(activity, container) { view ->
            WebViewSettingManager.initWebViewSetting(view)
            view.setBackgroundColor(0)
            view.webViewClient = PageClient(view)
            view.addJavascriptInterface(
                BaseJavaScriptBridge(activity, view, callback = object : IJsBridgeCallback {
                    override fun close(data: String) {
                        closeSelf()
                    }

                    override fun complete(data: String) {}
                }, isUserCenter = true),
                "FunnyJavaScriptKit"
            )
            view.webChromeClient = ChromeClient()
        }
        webView?.loadUrl(url)
        // After a configuration change the session resumes instead of reporting a second open.
        if (!lifecycleSession.resumeAfterRestore()) lifecycleSession.openOnce()
    }

    /** The page the WebView shows now, for the recovery manager to reopen. */
    fun snapshotUrl(): String = webView?.url ?: currentUrl

    /** Dismisses for the activity's configuration change, leaving the session to be restored. */
    fun dismissForConfigurationRestore() {
        restoring = true
        dismiss()
    }

    @Deprecated("Dialog.onBackPressed")
    override fun onBackPressed() {
        // As in UserCenterActivity the back key only goes back in the page's history.
        webView?.takeIf { it.canGoBack() }?.goBack()
    }

    private fun closeSelf() {
        if (!isShowing) return
        // The session records the close before the dismiss ends the flow.
        lifecycleSession.closeOnce()
        dismiss()
    }

    private inner class PageClient(view: WebView) : BaseWebViewClient(activity, view, true) {
        override fun close() {
            closeSelf()
        }

        override fun onWebCrash() {
            findViewById<View>(R.id.funny_web_dialog_title_container).visibility = View.VISIBLE
        }

        override fun openUrlWithWeb(activity: Activity, link: String) {
            UserCenterActivity.start(activity, link)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            currentUrl = url
            onUrlChange(url)
            findViewById<View>(R.id.funny_web_dialog_title_container).visibility = View.GONE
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
            // Each outcome answers the page once: the picked Uris, or null on cancel or error.
            FunnyMediaPicker.startPickMediaByProxy(activity, 6, object : IMediaPickResult {
                override fun onResult(bitmapList: ArrayMap<Uri, Bitmap>) {
                    filePathCallback?.onReceiveValue(bitmapList.keys.toTypedArray())
                }

                override fun onCancel() {
                    filePathCallback?.onReceiveValue(null)
                }

                override fun onError(msg: String) {
                    Logger.logError("$TAG=>onShowFileChooser - msg:$msg")
                    filePathCallback?.onReceiveValue(null)
                }
            }, false, fileChooserParams?.isCaptureEnabled == true)
            return true
        }
    }

    companion object {
        private const val TAG = "UserCenterDialog"

        /** Opens the user center at [url] over [activity] for the launch's [session]. */
        fun show(activity: Activity, url: String, session: UserCenterLifecycleSession) {
            UserCenterDialogRecoveryManager.show(activity, url, session)
        }
    }
}
