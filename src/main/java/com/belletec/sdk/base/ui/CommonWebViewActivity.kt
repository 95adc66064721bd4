/*
 * Shows one WebView screen that loads the http or https address passed as the launch Intent's
 * data, and decides where every navigation the page attempts should go. onCreate inflates the
 * layout, wires the toolbar buttons in initView, then sets up the WebView in initWebView; this
 * order matters because the progress callback reads mProgressBar, which initView assigns. Each
 * navigation goes through processUrlLoading: web links reload in place, "funnyapp" links become
 * native commands or a close request, and other schemes are handed to the system. A native
 * OPEN_URL command may open another instance of this screen through start.
 */
package com.belletec.sdk.base.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.belletec.sdk.base.R
import com.belletec.sdk.base.enums.HostAction
import com.belletec.sdk.base.enums.NativeAction
import com.belletec.sdk.base.model.NativeParams
import com.belletec.sdk.base.utils.DupClickChecker
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.web.BaseJavaScriptBridge
import com.belletec.sdk.base.web.IJsBridgeCallback
import kotlin.text.Charsets

/**
 * The activity is the click listener for all four toolbar buttons, and onClick tells them apart by
 * view id.
 */
class CommonWebViewActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Nullable, so the progress callback checks it before each use, while mWebView and mTvClose
     * are lateinit and set before they are first read.
     */
    private var mProgressBar: ProgressBar? = null
    private lateinit var mWebView: WebView
    private lateinit var mTvClose: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funny_base_common_web_view)
        initView()
        initWebView()
    }

    private fun initView() {
        mProgressBar = findViewById(R.id.funny_base_web_pb)
        mTvClose = findViewById(R.id.funny_base_web_btn_right_close)
        mTvClose.setOnClickListener(this)

        val backward = findViewById<ImageButton>(R.id.funny_base_web_btn_backward)
        backward.setOnClickListener(this)

        val forward = findViewById<ImageButton>(R.id.funny_base_web_btn_forward)
        forward.setOnClickListener(this)

        val close = findViewById<ImageButton>(R.id.funny_base_web_btn_close)
        close.setOnClickListener(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        mWebView = findViewById(R.id.funny_base_web_view_container)
        mWebView.webViewClient = object : WebViewClient() {
            // Returning true means the app has handled the navigation itself; processUrlLoading
            // returns false only when an exception reaches its outer catch, so only then does the
            // WebView load the URL on its own.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // 处理外部 scheme
                return processUrlLoading(view, url)
            }

        }

        // 基础配置
        initWebViewSetting()
        // 接收JS回调
        val iBridgeCallback: IJsBridgeCallback = object : IJsBridgeCallback {
            // Ignores data and finishes, the same outcome as a "funnyapp" link whose host matches
            // HostAction.CLOSE.
            override fun close(data: String) {
                finish()
            }

            // This callback and complete have empty bodies, so bridge calls to them change nothing
            // on this screen.
            override fun trackData(data: String, event: String) {
            }

            override fun complete(data: String) {
            }

        }
        // 注入js回调接口
        mWebView.addJavascriptInterface(BaseJavaScriptBridge(mWebView, callback = iBridgeCallback), "FunnyJavaScriptKit")
        // 设置加载进度条
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // A finished load hides the bar; a later load reporting 10 shows it again and sets
                // its progress to 10.
                if (newProgress == 100) {
                    if (null != mProgressBar) mProgressBar!!.visibility = View.GONE
                } else {
                    if (null != mProgressBar && mProgressBar!!.visibility == View.GONE) {
                        if (null != mProgressBar) mProgressBar!!.visibility = View.VISIBLE
                    }
                    if (null != mProgressBar) mProgressBar!!.progress = newProgress
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Logger.logDebug("fileChooserParams=>$fileChooserParams")
                // The base implementation returns false, so the file chooser request is not
                // handled here.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
        // 加载内容
        val url = intent.dataString.toString()
        Logger.logDebug("CommonWebView=>url:$url")
        // intent.dataString is nullable, and toString() turns null into the text "null", which has
        // no scheme, so isWebUrl rejects it and the activity closes.
        if (!isWebUrl(url)) {
            Logger.logError("Unsupported url scheme: ${Uri.parse(url).scheme}", TAG)
            finish()
            return
        }
        mWebView.loadUrl(url)
    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
        return scheme == "http" || scheme == "https"
    }

    fun processUrlLoading(view: WebView, url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            when (uri.scheme) {
                "http", "https" -> {
                    Logger.logDebug("initWebView - shouldOverrideUrlLoading url: $url", TAG)
                    // Loads the link in this WebView explicitly and reports it as handled.
                    view.loadUrl(url)
                    return true
                }

                "funnyapp" -> {
                    val host = uri.host
                    // The params query value is expected to be Base64 text of UTF-8 JSON that Gson
                    // maps to NativeParams.
                    if (host == HostAction.NATIVE_BRIDGE.key) {
                        // base64解码
                        val params = uri.getQueryParameter("params")
                        if (params == null) {
                            Logger.logError("参数异常或者为空", TAG)
                            // A missing params value still consumes the navigation, so nothing is
                            // loaded.
                            return true
                        }
                        try {
                            // Bad Base64 or malformed JSON throws here, and the catch below logs
                            // it and still returns true.
                            val decodedBytes = Base64.decode(params, Base64.DEFAULT)
                            val decodedString = String(decodedBytes, Charsets.UTF_8)
                            val nativeParams = Gson().fromJson(decodedString, NativeParams::class.java)
                            // 开始运行
                            nativeBridge(nativeParams)
                            return true
                        } catch (e: Exception) {
                            Logger.logError("发生异常: ${e.message}", TAG)
                            return true
                        }
                    } else if (host == HostAction.CLOSE.key) {
                        finish()
                        return true
                    } else {
                        Logger.logError("Unknown host: ${uri.host}", TAG)
                        return true
                    }
                }

                else -> {
                    // Any failure inside openUrlBySystem is caught there, and its result is
                    // ignored, so this branch returns true whether or not an app opened the link.
                    openUrlBySystem(url)
                    Logger.logError("Unknown scheme: ${uri.scheme}", TAG)
                    return true
                }
            }
        } catch (e: Exception) {
            Logger.logWarn("CommonWebViewActivity=>shouldOverrideUrlLoading -processUrlLoading error. ex: ${e.message}")
        }
        return false
    }

    // 指挥者
    private fun nativeBridge(params: NativeParams) {
        // 打开外链
        if (params.action == NativeAction.OPEN_URL.key) {
            // Type 0 opens the link in a new instance of this activity, which start may drop as a
            // duplicate click; any other type goes to the system. Actions other than OPEN_URL do
            // nothing.
            if (params.type == 0) { // 内置webview打开
                start(this, params.link)
            } else { // 原生页面或者系统浏览器打开
                openUrlBySystem(params.link)
            }
        }
    }

    /**
     * 系统方式打开
     */
    private fun openUrlBySystem(link: String?): Boolean {
        try {
            // A null or empty link starts nothing and returns false; if no app can handle the URI,
            // startActivity throws and the catch below returns false.
            if (link.isNullOrEmpty()) {
                return false
            }
            val intent = Intent()
            // This string is the value of Intent.ACTION_VIEW.
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(link)
            startActivity(intent)
            return true
        } catch (e: Exception) {
            Logger.logWarn("CommonWebViewActivity=>openLinkBySystem - fail. ex=${e.message}")
            return false
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initWebViewSetting() {
        val webSetting = mWebView.settings
        // 启用JS
        webSetting.javaScriptEnabled = true
        // 允许创建新的窗口
        webSetting.setSupportMultipleWindows(true)
        // 调整排版
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Keeps page text at 100 percent zoom.
        webSetting.textZoom = 100
        // 允许本地存储（缓存）
        webSetting.domStorageEnabled = true
        // 调整视口起始比例适配（包含宽屏支持）
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        // 禁止混合内容
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // 允许文件访问内容URL
        webSetting.allowFileAccess = true
        webSetting.allowContentAccess = true
        // 允许窗口适配
        webSetting.loadWithOverviewMode = true
        webSetting.javaScriptCanOpenWindowsAutomatically = true
    }

    /**
     * The two close buttons both finish the activity.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.funny_base_web_btn_backward) {
            mWebView.apply {
                if (canGoBack()) {
                    goBack()
                }
            }
        } else if (v.id == R.id.funny_base_web_btn_forward) {
            mWebView.apply {
                if (canGoForward()) {
                    goForward()
                }
            }
        } else if (v.id == R.id.funny_base_web_btn_close) {
            finish()
        } else if (v.id == R.id.funny_base_web_btn_right_close) {
            finish()
        }
    }

    // 返回键优先在网页内后退
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the WebView's history first; when there is none, the default handling
        // runs, which usually closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                    return true
                }
            } catch (ignored: Exception) {

            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView after the activity's own teardown has run.
        mWebView.destroy()
    }

    companion object {
        private const val TAG = "CommonWebViewActivity"
        /**
         * Used both by outside callers and by nativeBridge. FLAG_ACTIVITY_NEW_TASK lets a
         * non-activity context start it, and each call that passes the duplicate check starts a
         * new instance.
         */
        fun start(context: Context, url: String) {
            // 防双击
            if (DupClickChecker.isDupClick()) {
                // Returns silently, so a second quick call opens no page.
                return
            }
            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.data = Uri.parse(url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
