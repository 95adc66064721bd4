package com.belletec.sdk.main.ui

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.base.observer.FunnyDataPublisher
import com.belletec.sdk.base.observer.FunnyObserver
import com.belletec.sdk.base.unity.UnityThreadHandler
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.UIUtil
import com.belletec.sdk.core.callback.IWebDataCallback
import com.belletec.sdk.core.interfaces.IUnityUserCenter
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.listener.OnFunnyUserCenterListener
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.BindResult
import com.belletec.sdk.core.model.NativeParams
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.ui.webview.BaseWebViewClient
import com.belletec.sdk.core.utils.AppUtil
import com.belletec.sdk.main.FunnyJavaScriptKit
import com.belletec.sdk.main.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Description:用户中心-弹窗
 */
class UserCenterDialog(var activity: Activity) :
    BaseDialog(activity, R.style.funny_sdk_main_FunnyDialogActivityTheme), FunnyObserver<String> {

    /**
     * The dialog that is actually shown. createDialog builds it as a separate UserCenterDialog
     * instance, while this instance keeps the WebView, the listener and the bridge state. While it
     * is non-null, another createDialog call reuses it and only loads the new URL.
     */
    private var userCenterDialog: UserCenterDialog? = null
    private var mWebView: WebView? = null
    /**
     * URL last loaded by createDialog. Its host is one of the hosts that shouldOverrideUrlLoading
     * keeps inside the WebView.
     */
    private var mUserCenterUrl: String? = null
    private var mListener: OnFunnyUserCenterListener? = null
    /**
     * Receives the account actions. It is null when the two-argument createDialog is used, and
     * then every ?. call on it is skipped.
     */
    var mIUnityUserCenter: IUnityUserCenter? = null

    private var closeBtn: ImageView? = null
    /**
     * Set only by showTipsModal. While it is true, the "close" link and onWebCrash leave the
     * dialog open.
     */
    private var closeWindow = false
    /**
     * Scope for coroutines that touch the WebView. Once dismiss cancels it, later launches on it
     * do not run.
     */
    private var mainScope = MainScope()

    /**
     * The page callback name registered most recently. getWebJsMethodName falls back to it when
     * the map has no entry for a type.
     */
    private var mWebJsMethodName: String = ""
    /**
     * Maps "bind", "unbind" and "bindCompleted" to the JS function name the page gave for that
     * operation, so each observer result reaches the matching callback.
     */
    private val mWebJsMethodMap = hashMapOf<String, String>()

    fun createDialog(
        url: String?,
        iUnityUserCenter: IUnityUserCenter?,
        userCenterListener: OnFunnyUserCenterListener?,
    ) {
        mListener = userCenterListener
        mIUnityUserCenter = iUnityUserCenter
        Logger.logInfo("UserCenterDialog=>GetWebConfig: ${mIUnityUserCenter?.GetWebConfig()}")
        mListener = userCenterListener
        // The window, views and WebView are built only the first time. While the dialog exists,
        // later calls go straight to loading the URL.
        if (userCenterDialog == null) {
            userCenterDialog = UserCenterDialog(activity)
            // A URL containing "isMainland=false" gets an opaque white window background, and any
            // other URL gets the second color.
            if (url?.contains("isMainland=false") == true) {
                userCenterDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#FFFFFF")))
            } else {
                userCenterDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
            }
            // requestWindowFeature must run before setContentView, which is why it comes ahead of
            // the inflate.
            userCenterDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            userCenterDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            userCenterDialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
            )
            userCenterDialog?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            val contentView =
                LayoutInflater.from(activity).inflate(R.layout.funny_sdk_main_user_center_dialog, null, false)
            userCenterDialog?.setContentView(contentView)
            val container = contentView.findViewById<RelativeLayout>(R.id.funny_sdk_main_rl_container)
            mWebView = contentView.findViewById(R.id.funny_sdk_main_wb_user_center)
            // Zero is a fully transparent color, so the window background shows through until the
            // page paints.
            mWebView?.setBackgroundColor(0)
            mWebView?.settings?.domStorageEnabled = true
            // JavaScript is required for the FunnyJavaScriptKit bridge and for the javascript:
            // calls made later.
            mWebView?.settings?.javaScriptEnabled = true
            // LoginViewClient reads mWebView in its constructor, so it must be created after
            // mWebView is assigned on the line above.
            mWebView?.webViewClient = LoginViewClient()
            mWebView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            userCenterDialog?.setCancelable(false)
            setSoftKeyBoardEvent(container)
            UIUtil.setGlobalDlgWindowFeature(userCenterDialog?.window)
            setWebViewDefaultSetting(mWebView)
            // setSoftInputMode replaces the ALWAYS_HIDDEN value set earlier. The window does not
            // resize for the keyboard; setSoftKeyBoardEvent moves the container instead.
            userCenterDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            // The native close button is visible only while the page loads, and onPageFinished
            // hides it again.
            closeBtn = contentView?.findViewById(R.id.funny_iv_close)
            closeBtn?.visibility = View.VISIBLE
            closeBtn?.setOnClickListener {
                dismissUserCenterDialog()
            }
        }
        // A null or empty URL tears down any open dialog and returns before the bridge is attached
        // or the dialog is shown. onUserCenterClose still fires.
        if (url.isNullOrEmpty()) {
            dismissUserCenterDialog()
            return
        } else {
            url?.let {
                mUserCenterUrl = it
                mWebView?.loadUrl(it)
            }
        }
        // Runs on every call, including calls that reuse an existing WebView.
        mWebView?.addJavascriptInterface(funnyJavaScriptKit, "FunnyJavaScriptKit")
        funnyJavaScriptKit.loadWebView(mWebView)
        // Balanced by unregisterObserver in dismissUserCenterDialog.
        FunnyDataPublisher.registerObserver(this)
        userCenterDialog?.show()
        mListener?.onUserCenterOpen()
    }

    /**
     * Overload without the Unity interface, so account actions from the page do nothing.
     */
    fun createDialog(url: String?, userCenterListener: OnFunnyUserCenterListener?) {
        createDialog(url, null, userCenterListener)
    }

    /**
     * Runs on the main dispatcher. type is matched against AuthPlatform.platformName. With no
     * match, a FAILURE BindResult is sent back to the page; otherwise authLogin runs in bind mode
     * and passes its outcome to handlerBindResult.
     */
    fun handlerBind(type: String, webJsMethodName: String, webJsName: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val authPlatform = AuthPlatform.values().firstOrNull {
                it.platformName == type
            }
            if (null == authPlatform) {
                val result = BindResult(
                    type,
                    LoginResultStatus.FAILURE.status,
                    "未找到对应平台",
                    webJsMethodName = webJsMethodName,
                    webJsName = webJsName
                )
                val json = JSONTool.toJson(result)
                Logger.logDebug("UserCenterDialog=>bindHandler - json: $json")
                notifyToWeb(JSONObject(json), webJsMethodName, webJsName)
                return@launch
            }
            LoginManager.authLogin(
                activity = activity,
                platform = authPlatform,
                isBindAccount = true,
                webJsMethodName = webJsMethodName,
                webJsName,
                object : IAuthLoginListener {
                    override fun onResult(status: Int, loginResult: AuthLoginResult) {
                        Logger.logDebug("UserCenterDialog=>bindHandler - authLogin -status: $status, loginResult:$loginResult")
                        handlerBindResult(type, webJsMethodName, webJsName, status, loginResult)
                    }

                })
        }
    }

    /**
     * For any status other than ThirdSDKAuthManager SUCCESS, the login result's status and error
     * message are wrapped in a BindResult, with a default text when the message is null, and sent
     * to the page callback.
     */
    fun handlerBindResult(
        type: String,
        webJsMethodName: String,
        webJsName: String,
        status: Int,
        loginResult: AuthLoginResult
    ) {
        if (ThirdSDKAuthManager.AuthCode.SUCCESS.code == status) {
            mainScope.launch(Dispatchers.IO) {
            }
        } else {
            val result = BindResult(
                type = type,
                loginResult.loginResult,
                error = loginResult.errorMessage ?: "授权失败",
                webJsMethodName = webJsMethodName,
                webJsName = webJsName
            )
            val json = JSONTool.toJson(result)
            Logger.logDebug("UserCenterDialog=>bindHandler - json: $json")
            notifyToWeb(JSONObject(json), webJsMethodName, webJsName)
        }
    }

    /**
     * Calls the page's global switchAccountSuccess() on the main thread. The call is dropped once
     * mainScope has been cancelled.
     */
    private fun notifyWebSwitchAccountSuccess() {
        mainScope.launch(Dispatchers.Main) {
            mWebView?.loadUrl("javascript:switchAccountSuccess()")
        }
    }

    /**
     * Same path as notifyWebSwitchAccountSuccess, but it calls accountTokenExpired().
     */
    private fun notifyWebAccountTokenExpired() {
        mainScope.launch(Dispatchers.Main) {
            mWebView?.loadUrl("javascript:accountTokenExpired()")
        }
    }

    /**
     * Inner class, so it shares closeBtn, closeWindow and the dialog fields with the enclosing
     * instance.
     */
    private inner class LoginViewClient :
        BaseWebViewClient(this@UserCenterDialog.mWebView, this@UserCenterDialog.context) {

        private val TAG = "LoginViewClient"

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Logger.logDebug("UserCenterDialog=>$TAG - onPageFinished: url=$url")
            // The progress bar is looked up on the inner dialog, so nothing happens after that
            // dialog has been dismissed.
            val pb = userCenterDialog?.findViewById<View?>(R.id.funny_sdk_main_user_center_pb)
            pb?.visibility = View.GONE
            closeBtn?.visibility = View.GONE
        }

        /**
         * A renderer crash closes the dialog unless showTipsModal has set closeWindow.
         */
        override fun onWebCrash() {
            if (closeWindow) {
                return
            }
            dismissUserCenterDialog()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Logger.logDebug("UserCenterDialog=>$TAG onPageStarted: url=$url")
        }

        /**
         * Every branch returns true, so the WebView never navigates on its own. funnyapp links are
         * handled by host, permitted http(s) links are reloaded through view.loadUrl, and
         * everything else goes to the system.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Logger.logDebug("UserCenterDialog=>$TAG shouldOverrideUrlLoading: url=$url")
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            if ("funnyapp" == scheme) {
                val host = uri.host
                when (host) {
                    "logout" -> {
                        /** 注销登录 */
                        logout()
                        dismissUserCenterDialog()
                    }

                    "logout_base" -> {
                        /** 注销登录 */
                        logout()
                        dismissUserCenterDialog()
                    }

                    "close" -> {
                        /** 关闭弹窗 */
                        if (closeWindow) {
                            // The link counts as handled, and the dialog stays open.
                            return true
                        }
                        dismissUserCenterDialog()
                    }

                    "switch" -> {
                        /** 切换账号 */
                        val path = uri.path
                        switchAccount(path, uri)
                    }

                    "delete" -> {
                        /** 注销账号 */
                        val path = uri.path
                        // Only "/account" deregisters and closes. "/local_account" deletes a
                        // stored login record and keeps the dialog open. Any other path does
                        // nothing.
                        if ("/account" == path) {
                            deleteAccount(path, uri)
                            dismissUserCenterDialog()
                        } else if ("/local_account" == path) {
                            deleteAccountHistory(path, uri)
                        }
                    }

                    "nativebridge" -> {
                        /** Base64 编码的 JSON 参数 */
                        val paramsBase64Str = uri.getQueryParameter("params")
                        if (paramsBase64Str == null) {
                            Logger.logError("参数异常或者为空", TAG)
                            return true
                        }

                        // Bad Base64 or JSON throws inside the try. The exception is only logged,
                        // and nothing is opened.
                        try {
                            val decode: ByteArray? = Base64.decode(paramsBase64Str, Base64.DEFAULT)
                            val paramsStr = String(decode!!, charset = Charsets.UTF_8)
                            val gson = Gson()
                            val nativeParams = gson.fromJson(paramsStr, NativeParams::class.java)
                            nativeBridge(nativeParams)
                        } catch (ex: Exception) {
                            Logger.logError("发生异常: ${ex.message}", TAG)
                        }

                    }

                    else -> {
                        Logger.logDebug("$TAG shouldOverrideUrlLoading: host not match")
                    }
                }

                return true
            } else if ("http" == scheme || "https" == scheme) {
                Logger.logDebug("initWebView - shouldOverrideUrlLoading url: $url", TAG)
                // The current page's host, the host the dialog was opened at and the SDK's server
                // stay in this WebView with its JS bridge; any other site opens in the browser.
                val sdkHosts = listOf(view.url, mUserCenterUrl, EnvConfig.getServerBaseUrl())
                    .map { it?.let { u -> Uri.parse(u).host } }
                // A null entry in sdkHosts never matches, because equals with a null argument
                // returns false. Matching ignores case, so a host that differs from the opened
                // URL's host only in letter case stays in the WebView.
                if (uri.host != null && sdkHosts.any { uri.host.equals(it, ignoreCase = true) }) {
                    view.loadUrl(url)
                } else {
                    openUrlBySystem(url)
                }
                return true
            } else {
                // Any other scheme is handed to the system to open.
                openUrlBySystem(url)
                Logger.logDebug("$TAG shouldOverrideUrlLoading: scheme not match")
                return true
            }
        }
    }

    /**
     * Only the link field of the parsed params is used.
     */
    private fun nativeBridge(params: NativeParams) {
        openUrlBySystem(params.link)
    }

    private fun openUrlBySystem(url: String) {
        AppUtil.openLinkBySystem(activity, url)
    }

    /**
     * The path and uri are not read. The deregistration is reported to Unity on its thread.
     */
    private fun deleteAccount(path: String?, uri: Uri) {
        UnityThreadHandler.runOnUnityThread {
            mIUnityUserCenter?.AccountDidDeregister()
        }
    }

    private fun deleteAccountHistory(path: String?, uri: Uri) {
        // An absent id becomes an empty string before it reaches Unity.
        val id = getUriId(uri)
        val accountID = if (id == null) "" else id
        UnityThreadHandler.runOnUnityThread {
            mIUnityUserCenter?.DeleteLoginRecord(accountID)
        }
    }

    private fun switchAccount(path: String?, uri: Uri) {
        Logger.logDebug("UserCenterDialog=>switchAccount - path: $path, uri: $uri")
        // "/account" switches to the id from the query and uses the same key that onSuccess and
        // onFailure match for the page reply. "/new_account" first closes the dialog and then asks
        // Unity for another account.
        if ("/account" == path) {
            val id = getUriId(uri)
            val accountID = if (id == null) "" else id
            Logger.logDebug("UserCenterDialog=>switchAccount - id: $accountID")
            UnityThreadHandler.runOnUnityThread {
                mIUnityUserCenter?.SwitchAccount("UserCenterSwitchAccountKey", accountID)
            }
        } else if ("/new_account" == path) {
            dismissUserCenterDialog()
            UnityThreadHandler.runOnUnityThread {
                Logger.logDebug("UserCenterDialog=>switchAccount - /new_account")
                mIUnityUserCenter?.SwitchOtherAccount()
            }
        }
    }

    fun logout() {
        /** 注销登录 */
        Logger.logDebug("UserCenterDialog=>logout")
        // Posted to the Unity thread, so Logout runs after this method returns.
        UnityThreadHandler.runOnUnityThread {
            mIUnityUserCenter?.Logout()
        }
    }

    /**
     * Each key is the one passed to Unity by the bridge callbacks or by switchAccount. For the
     * bind keys, the page callback receives {"result":"success"}.
     */
    override fun onSuccess(id: String, data: String) {
        Logger.logDebug("UserCenterDialog=>observer -onSuccess - id: $id, data: $data")
        when (id) {
            "UserCenterBindAuthKey" -> {
                val name = getWebJsMethodName("bind")
                val jsonObject = JSONObject()
                jsonObject.put("result", "success")
                notifyToWeb(jsonObject, name, "bind")
            }

            "UserCenterUnBindKey" -> {
                val name = getWebJsMethodName("unbind")
                val jsonObject = JSONObject()
                jsonObject.put("result", "success")
                notifyToWeb(jsonObject, name, "unbind")
            }

            "UserCenterBindCompleteKey" -> {
                val name = getWebJsMethodName("bindCompleted")
                val jsonObject = JSONObject()
                jsonObject.put("result", "success")
                notifyToWeb(jsonObject, name, "bindCompleted")
            }

            "UserCenterSwitchAccountKey" -> {
                notifyWebSwitchAccountSuccess()
            }
        }
    }

    override fun onFailure(id: String, statusCode: Int, message: String) {
        Logger.logDebug("UserCenterDialog=>observer -onSuccess - id: $id, statusCode: $statusCode, message: $message")
        when (id) {
            "UserCenterBindAuthKey" -> {
                val name = getWebJsMethodName("bind")
                val jsonObject = JSONObject()
                val string = LangUtil.getFunnyString(
                    activity, R.string.funny_sdk_main_operation_failed_try_later
                )
                // A statusCode of -3001 is reported as "cancel", and any other code as "failure".
                // The error text is the localized generic message, not the message argument, which
                // unbind and bindCompleted send as it is.
                if (statusCode == -3001) {
                    jsonObject.put("result", "cancel")
                } else {
                    jsonObject.put("result", "failure")
                }
                jsonObject.put("error", string)
                notifyToWeb(jsonObject, name, "bind")
            }

            "UserCenterUnBindKey" -> {
                val name = getWebJsMethodName("unbind")
                val jsonObject = JSONObject()
                jsonObject.put("result", "failure")
                jsonObject.put("error", message)
                notifyToWeb(jsonObject, name, "unbind")
            }

            "UserCenterBindCompleteKey" -> {
                val name = getWebJsMethodName("bindCompleted")
                val jsonObject = JSONObject()
                jsonObject.put("result", "failure")
                jsonObject.put("error", message)
                notifyToWeb(jsonObject, name, "bindCompleted")
            }

            "UserCenterSwitchAccountKey" -> {
                notifyWebAccountTokenExpired()
            }
        }
    }

    /**
     * Example: bind registered "cbA", then unbind registered "cbB". "bind" resolves to "cbA". A
     * type with no entry, or with an empty entry, resolves to the last name, "cbB".
     */
    private fun getWebJsMethodName(type: String): String {
        val key = mWebJsMethodMap[type]
        return if (key.isNullOrEmpty()) {
            mWebJsMethodName
        } else {
            key
        }
    }

    /**
     * Returns null when there is no id parameter, and an empty string if getQueryParameter throws,
     * as it does for a non-hierarchical URI.
     */
    private fun getUriId(uri: Uri): String? {
        return try {
            uri.getQueryParameter("id")
        } catch (e: Exception) {
            Logger.logDebug("UserCenterDialog=>getUriId - error. message=${e.message}")
            ""
        }
    }

    /**
     * When this is reached from dismissUserCenterDialog, it runs on the inner dialog, so the scope
     * cancelled is the inner instance's.
     */
    override fun dismiss() {
        super.dismiss()
        mainScope.cancel()
    }

    /**
     * closeWindow is set before the page is asked for the modal, so close links and crashes are
     * ignored from then on. The flag reaches JS as the string 'true' or 'false'.
     */
    private fun showTipsModal(content: String, isCloseWindow: Boolean) {
        closeWindow = isCloseWindow
        mainScope.launch(Dispatchers.Main) {
            mWebView?.loadUrl("javascript:showTipsModal('$content','$isCloseWindow')")
        }
    }

    /**
     * Unregistering and onUserCenterClose run even when no dialog is open. Teardown happens only
     * when one exists. The interface is removed before destroy, and mWebView is cleared, so the
     * next createDialog builds a new WebView.
     */
    fun dismissUserCenterDialog() {
        FunnyDataPublisher.unregisterObserver(this)
        mListener?.onUserCenterClose()
        userCenterDialog?.let {
            it.dismiss()
            userCenterDialog = null
            mWebView?.removeJavascriptInterface("FunnyJavaScriptKit")
            mWebView?.destroy()
            mWebView = null
        }
    }

    /**
     * Example: method "cb", name "bind", {"result":"success"} gives
     * javascript:cb('bind',{"result":"success"}). It runs in GlobalScope on the main thread, so
     * dismiss does not cancel it. With no WebView, nothing is run.
     */
    fun notifyToWeb(jsonObject: JSONObject, webJsMethodName: String, webJsName: String) {
        GlobalScope.launch(Dispatchers.Main) {
            mWebView?.evaluateJavascript(
                "javascript:$webJsMethodName" + "('" + webJsName + "'," + jsonObject + "" + ")"
            ) { value -> Logger.logDebug("valueCallback=$value") }
        }
    }

    /**
     * Callbacks invoked by the page through the bridge. Each one either answers the page through
     * notifyToWeb or records the callback name and forwards the request to Unity.
     */
    private val funnyJavaScriptKit = FunnyJavaScriptKit(object : IWebDataCallback {
        override fun complete() {
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit complete")
        }

        override fun getConfig(jsonObject: JSONObject?, methodName: String) {
            /** 返回配置 */
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - getConfig - methodName: $methodName")
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - getConfig - jsonObject: $jsonObject")
            // An empty or null config is sent to the page as {}.
            mainScope.launch(Dispatchers.Main) {
                val webConfigStr = mIUnityUserCenter?.GetWebConfig()
                Logger.logDebug("UserCenterDialog=> FunnyJavaScriptKit - getConfig - webConfigStr: $webConfigStr")
                val webConfigJsonObject = if (webConfigStr.isNullOrEmpty()) {
                    JSONObject()
                } else {
                    JSONObject(webConfigStr)
                }
                notifyToWeb(webConfigJsonObject, methodName, "getConfig")
            }
        }

        override fun getTokenCode(jsonObject: JSONObject?, methodName: String) {
            /** 返回token */
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - getTokenCode- methodName: $methodName")
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - getTokenCode - jsonObject: $jsonObject")

            // The token is read on the calling thread before the launch. A null interface or a
            // null token gives an empty string.
            val tokenValue = mIUnityUserCenter?.GetCurrentTokenValue() ?: ""
            mainScope.launch(Dispatchers.Main) {
                val tokenData = JSONObject()
                Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - getTokenCode - tokenValue: $tokenValue")
                tokenData.put("token", tokenValue)
                notifyToWeb(tokenData, methodName, "getTokenCode")
            }
        }

        // The callback name is stored both under "bind" and as the fallback before Unity is
        // called. The reply then comes through the "UserCenterBindAuthKey" branch of onSuccess or
        // onFailure.
        override fun bind(type: String, methodName: String) {
            mWebJsMethodMap["bind"] = methodName
            mWebJsMethodName = methodName
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - bind - type: $type, methodName: $methodName")
            UnityThreadHandler.runOnUnityThread {
                mIUnityUserCenter?.BindProviderAccount("UserCenterBindAuthKey", type)
            }
        }

        // Same pattern as bind, under "unbind" and "UserCenterUnBindKey".
        override fun unBind(id: String, methodName: String) {
            mWebJsMethodMap["unbind"] = methodName
            mWebJsMethodName = methodName
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - unBind - id: $id, methodName: $methodName")
            UnityThreadHandler.runOnUnityThread {
                mIUnityUserCenter?.UnBind("UserCenterUnBindKey", id)
            }
        }

        // data is parsed on the Unity thread, and its "callback" field becomes both the
        // "bindCompleted" entry and the fallback. If the field is missing, optString gives an
        // empty string.
        override fun bindCompleted(data: String) {
            Logger.logDebug("UserCenterDialog=>FunnyJavaScriptKit - bindCompleted - data: $data")
            UnityThreadHandler.runOnUnityThread {
                val jsonStr = JSONObject(data)
                mWebJsMethodName = jsonStr.optString("callback")
                mWebJsMethodMap["bindCompleted"] = mWebJsMethodName
                mIUnityUserCenter?.UpdateUserProfile("UserCenterBindCompleteKey")
            }
            Logger.logDebug("bindCompleted$data")
        }
    })

    /**
     * When the keyboard opens, the container moves up by a sixth of its height in portrait and a
     * third in landscape. For example, a 1200 px portrait container gets a topMargin of -200. When
     * the keyboard closes, the margin returns to 0.
     */
    private fun setSoftKeyBoardEvent(relativeLayout: RelativeLayout) {
        val relativeLayoutMLP = relativeLayout.layoutParams as ViewGroup.MarginLayoutParams
        BaseDialog.SoftKeyBoardListener.setListener(
            activity, object : BaseDialog.SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(screenHeight: Int, visibleHeight: Int) {
                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    relativeLayoutMLP.topMargin = -(relativeLayout.height / 6)
                } else {
                    relativeLayoutMLP.topMargin = -(relativeLayout.height / 3)
                }
                relativeLayout.layoutParams = relativeLayoutMLP
            }

            override fun keyBoardHide(screenHeight: Int, visibleHeight: Int) {
                relativeLayoutMLP.topMargin = 0
                relativeLayout.layoutParams = relativeLayoutMLP
            }
        }
        )
    }

    companion object {
        private const val JS_BIND_NAME = "bind"
        private const val JS_UNBIND_NAME = "unbind"
        private const val JS_BIND_COMPLETED_NAME = "bindCompleted"
        private const val BIND_RESULT = "result"
        private const val BIND_SUCCESS = "success"
        private const val BIND_CANCEL = "cancel"
        private const val BIND_ERROR = "error"
        private const val BIND_FAILURE = "failure"
    }
}
