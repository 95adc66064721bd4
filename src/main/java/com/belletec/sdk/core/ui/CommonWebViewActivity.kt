/*
 * Hosts a single web page in its own screen. start() packs the URL as intent data plus a
 * navigation flag, and onCreate reads both, binds the toolbar buttons and builds the WebView
 * through WebViewRenderRecoveryHelper, which installs the clients, settings and JavaScript bridge
 * before the URL loads. Load progress drives the progress bar, and page file-chooser requests go
 * to FunnyMediaPicker, whose results return through onActivityResult. CustomWebViewClient records
 * the last finished URL, hides or shows the title bar and close button, and after a render process
 * loss can rebuild the view through recreateWebView, which replaces mWebView. Every native close
 * path goes through closeSelf so user-center observers hear about it.
 */
package com.belletec.sdk.core.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap

import com.belletec.sdk.core.R
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.DupClickChecker
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.web.BaseJavaScriptBridge
import com.belletec.sdk.core.web.BaseWebViewClient
import com.belletec.sdk.core.web.IJsBridgeCallback
import com.belletec.sdk.core.web.WebViewRenderRecoveryHelper
import com.belletec.sdk.core.web.WebViewSettingManager
import com.belletec.sdk.mediapicker.FunnyMediaPicker
import com.belletec.sdk.mediapicker.callback.IMediaPickResult

/**
 * 通用WebViewActivity，内置WebView
 */
class CommonWebViewActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Nullable and accessed with safe calls, so a layout without this view only loses the progress
     * display.
     */
    private var mProgressBar: ProgressBar? = null
    private lateinit var mWebViewContainer: ViewGroup
    private lateinit var mWebView: WebView

    private lateinit var mTvClose: TextView

    /**
     * Set once in initWebView before the WebView is built, because the bridge and the client both
     * read it at construction time.
     */
    private var isUserCenter = false
    /**
     * Starts as the launch URL and is overwritten on every finished page; render recovery falls
     * back to it when no other URL is available.
     */
    private var currentWebUrl = ""
    private var originWebUrl = ""
    /**
     * When true, the title bar stays visible after each page finishes and the toolbar uses dark
     * icons without a forward button.
     */
    private var keepNavigation = false

    companion object {
        private const val TAG = "CommonWebViewActivity"

        private const val EXTRA_KEEP_NAVIGATION = "funny_keep_native_navigation"

        /**
         * 启动WebView
         */
        fun start(activity: Activity, url: String, keepNavigation: Boolean = false) {
            // Returns without launching when DupClickChecker reports a repeated call for this tag,
            // so fast double taps open only one screen.
            if (DupClickChecker.isDupClick(TAG)) return
            val intent = Intent(activity, CommonWebViewActivity::class.java)
            intent.setData(Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(EXTRA_KEEP_NAVIGATION, keepNavigation)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funny_base_common_web_view)
        // Read before initView because initView picks icons and button visibility from this flag.
        keepNavigation = intent.getBooleanExtra(EXTRA_KEEP_NAVIGATION, false)
        initView()
        initWebView()
    }


    private fun initView() {
        mProgressBar = findViewById<ProgressBar>(R.id.funny_base_web_pb)
        mWebViewContainer = findViewById(R.id.funny_base_web_view_container)
        mTvClose = findViewById(R.id.funny_base_web_btn_right_close)
        mTvClose.setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_base_web_btn_backward).setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_base_web_btn_forward).setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_base_web_btn_close).setOnClickListener(this)
        if (keepNavigation) {
            findViewById<ImageButton>(R.id.funny_base_web_btn_backward).setBackgroundResource(com.belletec.sdk.resource.R.drawable.funny_web_nav_back_dark)
            findViewById<ImageButton>(R.id.funny_base_web_btn_close).setBackgroundResource(com.belletec.sdk.resource.R.drawable.funny_web_nav_close_dark)
            findViewById<ImageButton>(R.id.funny_base_web_btn_forward).visibility = View.GONE
        }
    }

    private fun initWebView() {
        // A missing data URI becomes an empty string; the WebView is still created but nothing is
        // loaded.
        val url = intent.dataString ?: ""
        currentWebUrl = url
        originWebUrl = url
        Logger.logDebug("$TAG=>initWebView - url:$url")
        // Plain substring test on the whole URL, so for example a path containing "/usercenter/"
        // also marks the page as user-center.
        if (url.isNotEmpty() && (url.contains("user-center") || url.contains("usercenter"))) {
            isUserCenter = true
        }
        createAndLoadWebView(url)
    }

    /**
     * 创建WebView并加载URL
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "ObsoleteSdkInt")
    private fun createAndLoadWebView(url: String) {
        // The lambda configures each new WebView the helper creates; the returned view replaces
        // mWebView, which is how recreation swaps in a fresh instance.
        mWebView = WebViewRenderRecoveryHelper.createWebView(this, mWebViewContainer) { webView ->
            webView.webViewClient = CustomWebViewClient(webView)
            // A background colour of 0 is fully transparent, so the container shows through until
            // the page paints.
            webView.setBackgroundColor(0)
            initWebViewSetting(webView)
            // Pages call the bridge under the name "FunnyJavaScriptKit"; its close callback calls
            // finish() directly and does not pass through closeSelf, and complete does nothing.
            webView.addJavascriptInterface(
                BaseJavaScriptBridge(this@CommonWebViewActivity, webView, callback = object : IJsBridgeCallback {
                    override fun close(data: String) {
                        finish()
                    }

                    override fun complete(data: String) {
                    }
                }, isUserCenter = isUserCenter),
                "FunnyJavaScriptKit"
            )
            webView.webChromeClient = createWebChromeClient()
        }
        // With an empty URL the view stays blank.
        if (url.isNotEmpty()) {
            mWebView.loadUrl(url)
        }
    }

    /**
     * 创建WebChromeClient
     */
    private fun createWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden; any lower value re-shows a hidden bar and sets its
                // level, so a progress of 40 after a finished page brings the bar back at 40.
                if (newProgress == 100) {
                    mProgressBar?.visibility = View.GONE
                } else {
                    if (mProgressBar != null && mProgressBar?.visibility == View.GONE) {
                        mProgressBar?.visibility = View.VISIBLE
                    }
                    mProgressBar?.progress = newProgress
                }
            }

            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Logger.logDebug("$TAG=>onShowFileChooser - fileChooserParams.title=>${fileChooserParams?.title}, fileChooserParams.mode=>${fileChooserParams?.mode}")
                val iMediaPickResult = object : IMediaPickResult {
                    override fun onResult(bitmapList: ArrayMap<Uri, Bitmap>) {
                        // Only the URI keys of the picked map are passed back; the bitmaps are
                        // dropped.
                        val uriList: MutableList<Uri> = ArrayList()
                        val uriSet = bitmapList.keys
                        for (uri in uriSet) {
                            uriList.add(uri)
                        }
                        if (uriList.isEmpty()) {
                            // Every branch answers the callback, including null for an empty pick,
                            // cancel or error, because WebView will not start another file chooser
                            // until the pending callback is answered.
                            filePathCallback?.onReceiveValue(null)
                        } else {
                            filePathCallback?.onReceiveValue(uriList.toTypedArray())
                        }
                    }

                    override fun onCancel() {
                        Logger.logDebug("$TAG=>onShowFileChooser - IMediaPickResult.onError - User cancelled")
                        filePathCallback?.onReceiveValue(null)
                    }

                    override fun onError(msg: String) {
                        Logger.logError("$TAG=>onShowFileChooser - IMediaPickResult.onError - msg:$msg")
                        filePathCallback?.onReceiveValue(null)
                    }
                }
                hasMaxSize = false
                // The capture flag comes from the page's chooser parameters and is false when they
                // are null; returning true tells WebView that the app will answer filePathCallback
                // itself.
                FunnyMediaPicker.startPickMedia(
                    this@CommonWebViewActivity,
                    6, iMediaPickResult, false,
                    fileChooserParams?.isCaptureEnabled == true
                )
                return true
            }
        }
    }

    var hasMaxSize: Boolean = false

    /**
     * WebRenderProcess Crash情况下重建WebView（规避WebRenderProcessGone crash）
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "ObsoleteSdkInt")
    internal inner class CustomWebViewClient(webView: WebView) :
        BaseWebViewClient(this@CommonWebViewActivity, webView, isUserCenter) {

        override fun onRenderProcessGone(
            view: WebView?, detail: RenderProcessGoneDetail?
        ): Boolean {
            // Uses the dead view's URL if it still reports one, otherwise the last finished page.
            val url = view?.url ?: currentWebUrl
            // If the helper takes over, returning true reports the crash as handled; its callback
            // shows the title bar and rebuilds the view with the URL it chooses. Otherwise the
            // base client decides.
            return if (WebViewRenderRecoveryHelper.handleRenderProcessGone(
                    this@CommonWebViewActivity,
                    mWebView,
                    view,
                    url,
                    currentWebUrl
                ) { newUrl ->
                    run {
                        findViewById<View>(R.id.funny_base_web_title_container).visibility = View.VISIBLE
                        recreateWebView(newUrl)
                    }
                }
            ) {
                true
            } else {
                super.onRenderProcessGone(view, detail)
            }
        }

        override fun onWebCrash() {
            findViewById<View>(R.id.funny_base_web_title_container).visibility = View.VISIBLE
        }

        override fun close() {
            closeSelf()
        }

        override fun openUrlWithWeb(activity: Activity, link: String) {
            start(activity, link)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Kept current so recovery and the empty-URL fallback in recreateWebView reload the
            // page the user last reached.
            currentWebUrl = url
            // Without keepNavigation the native title bar is hidden after each load and the close
            // button depends on the page host.
            if (!keepNavigation) {
                findViewById<View>(R.id.funny_base_web_title_container).visibility = View.GONE
                checkIsShowTvClose(url)
            }
        }
    }

    /**
     * 渲染进程崩溃后重建WebView
     */
    internal fun recreateWebView(url: String) {
        // The old view is destroyed before the replacement is created and loaded; an empty URL
        // reloads currentWebUrl instead.
        WebViewRenderRecoveryHelper.destroyWebView(mWebView, TAG)
        createAndLoadWebView(url.ifEmpty { currentWebUrl })
    }

    /**
     * WebView默认设置
     */
    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    private fun initWebViewSetting(webView: WebView) {
        WebViewSettingManager.initWebViewSetting(webView)
    }

    override fun onClick(v: View) {
        val id = v.id
        // Back and forward move only when the WebView history allows; both close buttons share
        // closeSelf.
        if (id == R.id.funny_base_web_btn_backward) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            }
        } else if (id == R.id.funny_base_web_btn_forward) {
            if (mWebView.canGoForward()) {
                mWebView.goForward()
            }
        } else if (id == R.id.funny_base_web_btn_close) {
            closeSelf()
        } else if (id == R.id.funny_base_web_btn_right_close) {
            closeSelf()
        }
    }

    private fun checkIsShowTvClose(url: String) {
        try {
            var isGone = false
            // The close button is hidden only when the host contains one of the listed substrings;
            // for example, a host of "example.com" or an empty or missing host leaves it visible.
            if (url.isNotEmpty()) {
                val host = Uri.parse(url).host
                if (!host.isNullOrEmpty()) {
                    isGone =
                        host.contains("belletec") || host.contains("xmfunny") || host.contains("funny")
                }
            }
            mTvClose.visibility = if (isGone) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            // 忽略异常，不影响主流程
        }
    }

    private fun closeSelf() {
        // Observers are notified only for pages marked as user-center at launch.
        if (isUserCenter) {
            UserCenterObservable.notifyClose()
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key first moves back through page history; with no history, or if the WebView
        // throws, it falls through to the default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                    return true
                }
            } catch (e: Exception) {
                // 忽略返回异常
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the picker route its own request codes to the IMediaPickResult set up in
        // onShowFileChooser.
        FunnyMediaPicker.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The guard covers a screen destroyed before createAndLoadWebView assigned the view, when
        // reading the lateinit field would throw.
        if (this::mWebView.isInitialized) {
            WebViewRenderRecoveryHelper.destroyWebView(mWebView, TAG)
        }
        super.onDestroy()
    }
}
