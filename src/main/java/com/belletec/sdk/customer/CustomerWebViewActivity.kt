/*
 * Shows a web page in an in-app WebView and lets that page reach native code through navigations
 * to the custom funnyapp scheme. start() puts the URL into the intent data, and onCreate() binds
 * the toolbar buttons before configuring and loading the WebView. Every navigation passes through
 * shouldOverrideUrlLoading: http and https are reloaded in place, and funnyapp calls are
 * dispatched only while the current page's host matches the launch URL's host. File inputs on the
 * page are answered by a media picker, whose result comes back through onActivityResult.
 */
package com.belletec.sdk.customer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.core.net.toUri
import com.google.gson.Gson
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.customer.enums.HostAction
import com.belletec.sdk.customer.enums.NativeAction
import com.belletec.sdk.customer.model.NativeParams
import com.belletec.sdk.customer.util.DupClickChecker
import com.belletec.sdk.mediapicker.FunnyMediaPicker
import com.belletec.sdk.mediapicker.callback.IMediaPickResult

class CustomerWebViewActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mWebView: WebView
    /**
     * Nullable and always touched through safe calls, so progress updates do nothing if the layout
     * lacks this view.
     */
    private var mProgressBar: ProgressBar? = null

    companion object {
        private const val TAG = "CustomerWebViewActivity"

        /**
         * The URL travels as intent data, which initWebView() loads and the funnyapp host check
         * compares against. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen,
         * and a call that DupClickChecker flags returns without launching anything.
         */
        fun start(context: Context, url: String) {
            if (DupClickChecker.isDupClick()) {
                return
            }
            val intent = Intent(context, CustomerWebViewActivity::class.java)
            intent.data = url.toUri()
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funny_customer_webview)
        // initView() runs first so mProgressBar is set before initWebView() starts a load that
        // reports progress.
        initView()
        initWebView()
    }

    private fun initView() {
        mProgressBar = findViewById(R.id.funny_customer_web_pb)
        findViewById<ImageButton>(R.id.funny_customer_web_btn_backward).setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_customer_web_btn_forward).setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_customer_web_btn_close).setOnClickListener(this)
    }


    /**
     * Only OPEN_URL is handled, and any other action is ignored. Type 0 opens the link in a new
     * instance of this screen, where it also passes start()'s duplicate-click check. Any other
     * type hands the link to whatever app handles ACTION_VIEW.
     */
    private fun nativeBridge(params: NativeParams) {
        when (params.action) {
            NativeAction.OPEN_URL.key -> {
                when (params.type) {
                    //内置
                    0 -> {
                        start(this, params.link)
                    }
                    //外置浏览器
                    else -> {
                        val intent = Intent()
                        intent.setAction("android.intent.action.VIEW")
                        intent.setData(params.link.toUri())
                        // If no app can open the link, the exception goes up to the try block in
                        // shouldOverrideUrlLoading and is only logged there.
                        startActivity(intent)
                    }
                }
            }
        }
    }


    private fun initWebView() {
        mWebView = findViewById(R.id.funny_customer_web_view_container)
        // 配置 WebView 客户端以支持自定义 URL 处理
        mWebView.webViewClient = object : WebViewClient() {
            // Every branch returns true, so the WebView never follows a link by itself. Each
            // navigation is either reloaded here, dispatched as a bridge call or dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                val uri = url.toUri()
                when (uri.scheme) {
                    "funnyapp" -> {
                        // Only the page this screen opened with may call it; a site browsed to
                        // from it is ignored.
                        if (!Uri.parse(view.url ?: "").host.equals(intent.data?.host, true)) {
                            Logger.logError("${uri.host} from ${view.url} ignored", TAG)
                            return true
                        }
                        when (uri.host) {
                            //需要处理的桥接方法
                            HostAction.NATIVE_BRIDGE.key -> {
                                // The params query value holds Base64-encoded JSON, which is
                                // decoded and mapped onto NativeParams.
                                val queryString = uri.getQueryParameter("params")
                                queryString?.let {
                                    try {
                                        // Bad Base64, bad JSON and any exception thrown inside
                                        // nativeBridge all end up in the catch below. The
                                        // navigation is consumed either way.
                                        val decodeOrg =
                                            Base64.decode(it, Base64.DEFAULT).toString(Charsets.UTF_8)
                                        val params = Gson().fromJson(decodeOrg, NativeParams::class.java)
                                        nativeBridge(params)
                                    } catch (e: Exception) {
                                        Logger.logError("发生异常: ${e.message}", TAG)
                                    }
                                } ?: run {
                                    Logger.logError("参数异常或者为空", TAG)
                                }
                                return true
                            }
                            //关闭当前页面
                            HostAction.CLOSE.key -> {
                                // A CLOSE call ends the whole screen, not just the current page.
                                finish()
                                return true
                            }
                            else -> {
                                Logger.logError("Unknown host: ${uri.host}", TAG)
                                return true
                            }
                        }
                    }

                    "http", "https" -> {
                        Logger.logDebug("initWebView - shouldOverrideUrlLoading url: $url", TAG)
                        // The URL is reloaded in the same WebView so it stays in this screen's
                        // history. This lets the back key and the backward button return to it.
                        view.loadUrl(url)
                        return true
                    }
                }
                // Any scheme other than funnyapp, http or https is logged and not opened.
                Logger.logError("Unknown scheme: ${uri.scheme}", TAG)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                //关闭loading
                findViewById<View>(R.id.funny_customer_web_title_container).visibility = View.GONE
            }
        }
        // Applied before the first loadUrl below so JavaScript and DOM storage are already on for
        // the initial page.
        initWebViewSetting()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // A value of 100 hides the bar. A value such as 40 shows the bar again if it was
                // hidden and sets it to 40, so each new load brings it back.
                if (newProgress == 100) {
                    mProgressBar?.visibility = View.GONE
                } else {
                    if (mProgressBar?.visibility == View.GONE) {
                        mProgressBar?.visibility = View.VISIBLE
                    }
                    mProgressBar?.progress = newProgress
                }
            }

            // Returning true makes the WebView wait for filePathCallback. Each of the picker's
            // three outcomes answers it once, and both cancel and error answer with null so the
            // page's file input is released.
            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
            ): Boolean {
                Logger.logDebug("fileChooserParams.title=>${fileChooserParams?.title}, fileChooserParams.mode=>${fileChooserParams?.mode}")
                val callback = object : IMediaPickResult {
                    override fun onResult(bitmapList: ArrayMap<Uri, Bitmap>) {
                        // The array is exactly as long as the map, and every key fills one slot in
                        // iteration order. That makes the unchecked cast to a non-null array hold:
                        // two picked images give a two-element array.
                        val uris = arrayOfNulls<Uri?>(bitmapList.size)
                        bitmapList.keys.forEachIndexed { index, uri -> uris[index] = uri }
                        @Suppress("UNCHECKED_CAST")
                        filePathCallback?.onReceiveValue(uris as Array<Uri>)
                    }

                    override fun onCancel() {
                        Logger.logDebug("User cancelled", TAG)
                        filePathCallback?.onReceiveValue(null)
                    }

                    override fun onError(msg: String) {
                        Logger.logError(msg, TAG)
                        filePathCallback?.onReceiveValue(null)
                    }
                }
                // The camera option is passed only when the page asks for capture, and a null
                // fileChooserParams counts as no. The picker's result reaches the callback through
                // onActivityResult below.
                FunnyMediaPicker.startPickMedia(this@CustomerWebViewActivity, 6, callback, false, fileChooserParams?.isCaptureEnabled == true)
                return true
            }
        }
        // The URL comes from the intent data set in start().
        val url = intent.dataString.toString()
        Logger.logDebug("CommonWebView=>url:$url")
        mWebView.loadUrl(url)

    }

    fun initWebViewSetting() {
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(false)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Fixes text at 100 percent, so the system font scale does not resize page text.
        webSettings.textZoom = 100
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.allowFileAccess = true
    }

    /**
     * Back and forward only move when the WebView has history in that direction, so taps at either
     * end do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.funny_customer_web_btn_backward -> if (mWebView.canGoBack()) {
                mWebView.goBack()
            }

            R.id.funny_customer_web_btn_forward -> if (mWebView.canGoForward()) {
                mWebView.goForward()
            }

            R.id.funny_customer_web_btn_close -> finish()

        }
    }

    /**
     * The back key steps through the WebView's history first. Only when there is none left, or the
     * check throws, does the default handling run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                    return true
                }
            } catch (_: Exception) {
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to FunnyMediaPicker, which delivers it to the IMediaPickResult
        // callback created in onShowFileChooser.
        FunnyMediaPicker.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the WebView, so nothing may use mWebView after it.
        mWebView.destroy()
    }

}
