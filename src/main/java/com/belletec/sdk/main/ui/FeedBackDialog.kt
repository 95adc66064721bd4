/*
 * Shows a feedback web page in a dialog and links it to native code. showDlg stores the role id
 * and IFeedBack callback, then createAndShow builds a second FeedBackDialog instance with a
 * JavaScript-enabled WebView, loads the URL and exposes funnyJavaScriptKit to the page. Page calls
 * to getConfig or getTokenCode read data from IFeedBack on the main thread and reply through
 * notifyToWeb. FeedBackClient closes the dialog on load failure, crash or funnyapp close/logout
 * links, and sends other sites to the system browser. dismissFeedBackDialog destroys the WebView,
 * so the next show rebuilds everything.
 */
package com.belletec.sdk.main.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.UIUtil
import com.belletec.sdk.core.callback.IWebDataCallback
import com.belletec.sdk.core.interfaces.IFeedBack
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.ui.webview.BaseWebViewClient
import com.belletec.sdk.main.FunnyJavaScriptKit
import com.belletec.sdk.main.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

class FeedBackDialog(private val activity: Activity): BaseDialog(activity, R.style.funny_sdk_main_FunnyDialogActivityTheme) {
    /**
     * The dialog that is actually shown. It is null before the first createAndShow and again after
     * dismissFeedBackDialog, and that null is what makes the view tree get rebuilt.
     */
    private var mFeedBackDialog : FeedBackDialog? = null
    private var mFeedbackWebView: WebView? = null
    /**
     * Host of the most recently loaded URL; shouldOverrideUrlLoading keeps links to this host
     * inside the WebView.
     */
    private var mFeedbackHost: String? = null
    var mIFeedBack: IFeedBack? = null
    /**
     * Scope for the bridge callbacks; after dismiss cancels it, launches on it no longer run.
     */
    private var mainScope = MainScope()
    var gameRoleId: String = ""

    /**
     * With a null iFeedBack, getConfig answers with only gameRoleId and getTokenCode sends an
     * empty token.
     */
    fun showDlg(gameRoleID: String = "", url: String, iFeedBack: IFeedBack?) {
        gameRoleId = gameRoleID
        mIFeedBack = iFeedBack
        createAndShow(url)
    }

    fun showDlg(gameRoleID: String = "", url: String) {
        showDlg(gameRoleID, url, null)
    }

    /**
     * Only the first call, or the first after a teardown, builds the dialog; later calls reuse the
     * dialog and WebView and just load the new URL.
     */
    private fun createAndShow(url: String) {
        if (mFeedBackDialog == null) {
            mFeedBackDialog = FeedBackDialog(activity)
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // shows.
            mFeedBackDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            mFeedBackDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            val feedbackLayout = LayoutInflater.from(activity).inflate(R.layout.funny_sdk_main_feedback_dialog, null, false)
            mFeedBackDialog?.setContentView(feedbackLayout)
            mFeedbackWebView = feedbackLayout.findViewById(R.id.funny_sdk_main_wb_feedback)
            mFeedbackWebView?.settings?.domStorageEnabled = true
            mFeedbackWebView?.settings?.javaScriptEnabled = true
            mFeedbackWebView?.webViewClient = FeedBackClient()
            mFeedbackWebView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            mFeedBackDialog?.setCancelable(true)

            UIUtil.setGlobalDlgWindowFeature(mFeedBackDialog?.window)
            setWebViewDefaultSetting(mFeedbackWebView)
            mFeedbackWebView?.let { adjustByOri(it) }
            val feedbackContainer = feedbackLayout.findViewById<ViewGroup>(R.id.funny_sdk_feedback_container)
            setSoftKeyBoardEvent(feedbackContainer)
        }

        // ADJUST_NOTHING keeps the window from resizing for the keyboard; setSoftKeyBoardEvent
        // shifts the container itself instead.
        mFeedBackDialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)


        Logger.logDebug("FunnyFeedBackDialog url=$url")
        // Set before loadUrl, so link checks made during this load already compare against the new
        // host.
        mFeedbackHost = Uri.parse(url).host
        mFeedbackWebView?.loadUrl(url)

        mFeedbackWebView?.addJavascriptInterface(funnyJavaScriptKit, "FunnyJavaScriptKit")
        mFeedBackDialog?.show()
    }

    private fun setSoftKeyBoardEvent(parentLayout: ViewGroup) {
        // The cast throws unless the container's parent gives it margin layout params.
        val layoutParams = parentLayout.layoutParams as ViewGroup.MarginLayoutParams
        BaseDialog.SoftKeyBoardListener.setListener(
            activity,
            object : BaseDialog.SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(screenHeight: Int,height: Int) {
                    // Orientation 1 is portrait. For example, a 900 px container moves up 150 px
                    // in portrait and 300 px otherwise.
                    if (activity.resources.configuration.orientation == 1) {
                        layoutParams.topMargin = -  (parentLayout.height / 6)
                    } else {
                        layoutParams.topMargin = -  (parentLayout.height / 3)
                    }
                    parentLayout.layoutParams = layoutParams
                }

                override fun keyBoardHide(screenHeight: Int,height: Int) {
                    // A margin of zero puts the container back at its laid-out position.
                    layoutParams.topMargin = 0
                    parentLayout.layoutParams = layoutParams
                }
            })
    }


    /**
     * The page calls this bridge; each method receives the name of the JS function that should
     * receive the reply.
     */
    private val funnyJavaScriptKit = FunnyJavaScriptKit(object : IWebDataCallback {
        override fun getConfig(jsonObject: JSONObject?, methodName: String) {
            Logger.logDebug("FeedBackDialog=>FunnyJavaScriptKit - getConfig - jsonObject:$jsonObject, methodName: $methodName")
            mainScope.launch(Dispatchers.Main) {
                var webConfigStr = mIFeedBack?.GetWebConfig()
                Logger.logDebug("FeedBackDialog=>FunnyJavaScriptKit - getConfig - webConfigStr: $webConfigStr")
                //获取有问题显示为空
                val notifyJsonObject = when(webConfigStr.isNullOrEmpty()) {
                    true -> JSONObject()
                    else -> JSONObject(webConfigStr)
                }
                notifyJsonObject.put("gameRoleId", gameRoleId)
                notifyToWeb(notifyJsonObject,methodName,"getConfig")
            }
        }

        override fun getTokenCode(jsonObject: JSONObject?, methodName: String) {
            Logger.logDebug("FeedBackDialog=>FunnyJavaScriptKit - getTokenCode - jsonObject: $jsonObject, methodName: $methodName")
            // An empty name means there is no page function to reply to, so no token is fetched.
            if (methodName == "") {
                Logger.logError("FeedBackDialog=>method requestNativeCallback is not found")
                return
            }
            mainScope.launch(Dispatchers.Main) {
                val tokenVal = mIFeedBack?.GetCurrentTokenValue() ?: ""
                val tokenObj = JSONObject()
                // Only whether a token exists is logged, never its value.
                Logger.logDebug("FeedBackDialog=>FunnyJavaScriptKit - getTokenCode - tokenValue: ${if (tokenVal.isEmpty()) "empty" else "***"}")
                tokenObj.put("token", tokenVal)
                notifyToWeb(tokenObj,methodName,"getTokenCode")
            }
        }

        // The page calls this when it is ready; it hides the loading indicator of the shown
        // dialog.
        override fun complete() {
            //上报完成
            mFeedBackDialog?.findViewById<View>(R.id.funny_sdk_main_pb_progress)?.visibility = View.GONE
            Logger.logDebug("FeedBackDialog=>FunnyJavaScriptKit - complete")
        }
    })

    /**
     * For example, methodName cb and a role id of 7 run cb('getTokenCode',{"token":"…"}); the JSON
     * object's text is inserted as a JS object literal.
     */
    fun notifyToWeb(jsonObject: JSONObject, webJsMethodName: String, webJsName: String){

        // Runs in GlobalScope, so dismiss does not cancel a reply. If the WebView has already been
        // destroyed and set to null, the call does nothing.
        GlobalScope.launch(Dispatchers.Main) {
            mFeedbackWebView?.evaluateJavascript(
                "javascript:$webJsMethodName('$webJsName',$jsonObject)"
            ) { valueCallback -> Logger.logDebug("valueCallback=$valueCallback") }
        }
    }

    override fun dismiss() {
        super.dismiss()
        mainScope.cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismissFeedBackDialog()
    }

    fun dismissFeedBackDialog() {
        // The null check means that repeated calls, such as from a close link followed by
        // onWebCrash, tear the dialog down only once.
        if (mFeedBackDialog != null) {
            mFeedbackWebView?.destroy()
            mFeedbackWebView = null
            mFeedBackDialog?.dismiss()
            mFeedBackDialog = null
        }
    }


    private inner class FeedBackClient : BaseWebViewClient(mFeedbackWebView, context) {
        private val TAG = "LoginViewClient"

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            Logger.logDebug("FeedBackDialog=>$TAG - onPageFinished: url=$url")
            // The callback receives the result as JSON text, so anything but the boolean true
            // counts as failure, including "null" when isLoaded is missing or throws.
            view?.evaluateJavascript("javascript:isLoaded()") {
                if (it != "true") { // 资源加载失败
                    Toast.makeText(
                        activity,
                        LangUtil.getFunnyString(activity, R.string.funny_load_page_error),
                        Toast.LENGTH_LONG
                    )
                        .show()
                    dismissFeedBackDialog()
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Logger.logDebug("FeedBackDialog=>$TAG - onPageStarted: url=$url")
        }

        override fun onWebCrash() {
            dismissFeedBackDialog()
        }

        /**
         * Returning true means the URL was handled here and the WebView does not load it; false
         * lets the WebView load it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.logDebug("FeedBackDialog=>$TAG - shouldOverrideUrlLoading: url=$url")
            if (url == null) {
                return false
            }
            val uri: Uri = Uri.parse(url)
            // The funnyapp hosts close and logout both just close the dialog. Any other funnyapp
            // host falls through to false.
            if (uri.scheme == "funnyapp") {
                when (uri.host) {
                    "close" -> {
                        dismissFeedBackDialog()
                        return true
                    }
                    "logout" -> {
                        dismissFeedBackDialog()
                        return true
                    }//CHECKSTYLE IGNORE WhenWithoutElseCheck FOR NEXT 1 LINE
                }
                Logger.logDebug("FeedBackDialog=>$TAG - shouldOverrideUrlLoading: host not match")
                return false
            }
            Logger.logDebug("FeedBackDialog=>$TAG - shouldOverrideUrlLoading: scheme not match")
            // Pages of the feedback host or the SDK's server stay here, where the JS bridge is;
            // any other web site opens in the system browser.
            val sdkHosts = listOf(mFeedbackHost, Uri.parse(EnvConfig.getServerBaseUrl()).host)
            // Hosts are compared without regard to case.
            if ((uri.scheme == "http" || uri.scheme == "https") && sdkHosts.none { uri.host.equals(it, true) }) {
                // runCatching ignores a failed start, such as when no app can open the link, and
                // the link still counts as handled.
                runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
                return true
            }
            return false
        }
    }

    /**
     * The eight values are the x and y radii of the four corners, all set to the same radius, and
     * the shape is filled with the given color.
     */
    fun getRoundedRectangleDrawable(color: Int, radius: Float): Drawable? {
        val rect = floatArrayOf(
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius,
                radius
        )
        val shape = RoundRectShape(rect, null, null)
        val drawable = ShapeDrawable(shape)
        drawable.paint.color = color
        drawable.paint.style = Paint.Style.FILL
        return drawable
    }
}
