/*
 * Hosts a web page in a WebView and ties the screen's life to a session found through an id passed
 * in the launch intent. The companion's start creates or takes a session id, and createIntent puts
 * the link in the intent data and the id in an extra. onCreate looks the session up, builds the
 * views and either resumes or opens it. Close buttons call closeOnce before finishing, and
 * onDestroy tells the session whether a configuration restore is coming or the container is gone.
 * File chooser requests from pages go to FunnyMediaPicker, whose results come back through
 * onActivityResult.
 */
package com.belletec.sdk.usercenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap

import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.UserCenterLifecycleSession
import com.belletec.sdk.core.usercenter.UserCenterLifecycleSessionRegistry
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.DupClickChecker
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.web.BaseJavaScriptBridge
import com.belletec.sdk.core.web.BaseWebViewClient
import com.belletec.sdk.core.web.IJsBridgeCallback
import com.belletec.sdk.core.web.WebViewSettingManager
import com.belletec.sdk.mediapicker.FunnyMediaPicker
import com.belletec.sdk.mediapicker.callback.IMediaPickResult

/**
 * Nothing here runs without a session: every lifecycle report goes through lifecycleSession, which
 * is set only once the registry lookup succeeds.
 */
internal class UserCenterActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Nullable so the progress callbacks can skip it with safe calls.
     */
    private var mProgressBar: ProgressBar? = null
    private lateinit var mTvClose: TextView
    private lateinit var mWebView: WebView
    private var lifecycleSession: UserCenterLifecycleSession? = null
    /**
     * Always true; it is handed to both the JavaScript bridge and the web view client.
     */
    private val isUserCenter = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or unknown id ends the screen before any view is built, so mWebView stays
        // uninitialized; onDestroy and onKeyDown are written to cope with that.
        val session = UserCenterLifecycleSessionRegistry.find(
            intent.getStringExtra(EXTRA_SESSION_ID)
        ) ?: run {
            Logger.logError("$TAG=>onCreate - lifecycle session missing")
            finish()
            return
        }
        lifecycleSession = session

        try {
            setContentView(R.layout.activity_funny_user_center)
            initView()
            initWebView()
            // After a configuration change resumeAfterRestore is expected to return true and
            // openOnce is skipped, so a rotation does not report a second open.
            if (!session.resumeAfterRestore()) session.openOnce()
        } catch (e: Exception) {
            // Any failure while inflating or setting up the WebView is reported as a failed open
            // rather than left to crash the activity.
            session.failOpen("user center activity create failed")
            finish()
        }
    }

    private fun initView() {
        mProgressBar = findViewById(R.id.funny_user_center_pb)
        mTvClose = findViewById(R.id.funny_user_center_btn_right_close)
        mTvClose.setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_user_center_btn_backward).setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_user_center_btn_forward).setOnClickListener(this)
        findViewById<ImageButton>(R.id.funny_user_center_btn_close).setOnClickListener(this)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // The page URL comes from the intent data that createIntent set from the link.
        val url = intent.dataString.toString()
        Logger.logDebug("$TAG=>onShowFileChooser - url:$url")

        // mWebView must be assigned before CustomWebViewClient is built, because that class passes
        // mWebView to its superclass constructor and reading the lateinit earlier would throw.
        mWebView = findViewById(R.id.funny_user_center_view_container)!!
        mWebView.webViewClient = CustomWebViewClient()
        mWebView.setBackgroundColor(0)

        initWebViewSetting()
        // A page close request only finishes the activity, without closeOnce, so onDestroy later
        // reports it through terminateForContainerLoss.
        val mJSBridgeCallback: IJsBridgeCallback = object : IJsBridgeCallback {
            override fun close(data: String) {
                finish()
            }
            override fun complete(data: String) {}
        }

        mWebView.addJavascriptInterface(
            BaseJavaScriptBridge(
                this@UserCenterActivity,
                mWebView,
                callback = mJSBridgeCallback,
                isUserCenter = isUserCenter
            ), "FunnyJavaScriptKit"
        )
        mWebView.webChromeClient = object : WebChromeClient() {
            // Hides the bar at 100 and otherwise shows it again if hidden; for example 40 after a
            // finished load makes the bar visible and sets it to 40.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    mProgressBar?.visibility = View.GONE
                } else {
                    if (mProgressBar != null && mProgressBar!!.visibility == View.GONE) {
                        mProgressBar?.visibility = View.VISIBLE
                    }
                    mProgressBar?.progress = newProgress
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                Logger.logDebug("$TAG=>onShowFileChooser - fileChooserParams.title=>${fileChooserParams?.title}, fileChooserParams.mode=>${fileChooserParams?.mode}")
                // Returning true below means the page waits on filePathCallback, so each picker
                // outcome answers it once: the picked Uris on success, null on cancel or error.
                FunnyMediaPicker.startPickMedia(
                    this@UserCenterActivity,
                    6,
                    object : IMediaPickResult{
                        override fun onResult(bitmapList: ArrayMap<Uri, Bitmap>) {
                            val keys = bitmapList.keys
                            // Only the ArrayMap keys are passed on, so the page gets the Uris and
                            // the decoded bitmaps are dropped.
                            val results: Array<Uri> = keys.toTypedArray()
                            filePathCallback?.onReceiveValue(results)
                        }

                        override fun onCancel() {
                            Logger.logDebug("$TAG=>onShowFileChooser - IMediaPickResult.onError - User cancelled")
                            filePathCallback?.onReceiveValue(null)
                        }

                        override fun onError(msg: String) {
                            Logger.logError("$TAG=>onShowFileChooser - IMediaPickResult.onError - msg:$msg")
                            filePathCallback?.onReceiveValue(null)
                        }
                    },
                    false,
                    fileChooserParams?.isCaptureEnabled == true
                )
                return true
            }
        }
        mWebView.loadUrl(url)
    }

    private fun initWebViewSetting() {
        WebViewSettingManager.initWebViewSetting(mWebView)
    }

    override fun onClick(v: View) {
        val key = v.id
        // Back and forward do nothing when the history has no entry in that direction; both close
        // buttons share closeSelf.
        if (key == R.id.funny_user_center_btn_backward) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            }
        } else if (key == R.id.funny_user_center_btn_forward) {
            if (mWebView.canGoForward()) {
                mWebView.goForward()
            }
        } else if (key == R.id.funny_user_center_btn_close) {
            closeSelf()
        } else if (key == R.id.funny_user_center_btn_right_close) {
            closeSelf()
        }
    }

    private fun closeSelf() {
        // closeOnce runs before finish, so the session records the close before onDestroy reports
        // the teardown.
        lifecycleSession?.closeOnce()
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // The back key is always consumed, even with no history, so it never closes the
                // screen; only an exception, such as reading mWebView when onCreate ended early,
                // falls through to the default handling.
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                }
                return true
            } catch (e: Exception) {
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The media picker's results arrive here, so without this forward the picker callbacks,
        // and thus the page's file chooser, would never get an answer.
        FunnyMediaPicker.onActivityResult(
            this@UserCenterActivity,
            requestCode,
            resultCode,
            data
        )
    }

    override fun onDestroy() {
        // The check covers the early finish in onCreate, where initWebView never ran.
        if ((::mWebView.isInitialized)) {
            mWebView.destroy()
        }
        // A configuration change keeps the session for the recreated activity; any other destroy
        // ends it.
        if (isChangingConfigurations) {
            lifecycleSession?.beginConfigurationRestore()
        } else {
            lifecycleSession?.terminateForContainerLoss("user center activity destroyed")
        }
        super.onDestroy()
    }

    private inner class CustomWebViewClient :
        BaseWebViewClient(this@UserCenterActivity, mWebView, isUserCenter) {
        override fun onWebCrash() {
            // The title bar with its navigation and close buttons is shown when the page crashes
            // and hidden again once a page finishes loading.
            findViewById<View>(R.id.funny_user_center_title_container).visibility = View.VISIBLE
        }

        override fun close() {
            closeSelf()
        }

        override fun openUrlWithWeb(activity: Activity, link: String) {
            // Links the client wants opened in a web view start another UserCenterActivity through
            // the one-argument start, each with its own new session.
            UserCenterActivity.start(activity, link)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<View>(R.id.funny_user_center_title_container).visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "UserCenterActivity"
        private const val EXTRA_SESSION_ID = "funny_user_center_session_id"

        fun start(activity: Activity, link: String): Boolean {
            // Creates a fresh session whose callbacks go to LegacyLaunchLifecycle; if the launch
            // is rejected the session is failed at once rather than left open.
            val session = UserCenterLifecycleSessionRegistry.create(
                lifecycle = LegacyLaunchLifecycle
            )
            val started = start(activity, link, session.id)
            if (!started) {
                session.failOpen("user center activity launch rejected")
            }
            return started
        }

        fun start(activity: Activity, link: String, sessionId: String): Boolean {
            // A repeated tap within DupClickChecker's window starts nothing and returns false.
            if (DupClickChecker.isDupClick(TAG)) {
                return false
            }
            val intent = createIntent(activity, link, sessionId)
            activity.startActivity(intent)
            return true
        }

        internal fun createIntent(
            activity: Activity,
            link: String,
            sessionId: String
        ): Intent =
            Intent(activity, UserCenterActivity::class.java).apply {
                data = Uri.parse(link)
                // FLAG_ACTIVITY_NEW_TASK lets the launch work from any Activity context in its own
                // task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(EXTRA_SESSION_ID, sessionId)
            }

        /**
         * Maps session events to UserCenterObservable open and close notifications; a failed open
         * is only logged.
         */
        private object LegacyLaunchLifecycle : UserCenterLaunchLifecycle {
            override fun onOpened() {
                UserCenterObservable.notifyOpen()
            }

            override fun onClosed() {
                UserCenterObservable.notifyClose()
            }

            override fun onOpenFailed(reason: String) {
                Logger.logWarn("$TAG=>open failed: $reason")
            }
        }
    }
}
