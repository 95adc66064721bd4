/*
 * Decides what happens to each link a page in an SDK WebView opens. Web links reload in the same
 * view and other schemes go to the system, while funnyapp links run account actions: switch,
 * delete, logout, close and a native bridge. These run only when the current page is on the
 * opening host or the SDK service host. Account switching and deregistration go through a
 * coordinator built on first use. Results go back to the page as JavaScript calls posted to the
 * main thread, and subclasses supply closing, crash handling and in-app link opening.
 */
package com.belletec.sdk.core.web

import android.app.Activity
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.belletec.sdk.customer.enums.NativeAction
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.login.LoginRecordManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.NativeParams
import com.belletec.sdk.core.usercenter.UserCenterAccountRouteCoordinator
import com.belletec.sdk.core.usercenter.UserCenterJSBridgeManager
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.AppUtil
import com.belletec.sdk.core.utils.Base64Util
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ToastUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

abstract class BaseWebViewClient : WebViewClient {

    private val activity: Activity
    private val webView: WebView?
    private val isUserCenter: Boolean
    /**
     * Set only by the internal constructor; the lazy coordinator below uses it when set.
     */
    private var injectedAccountRouteCoordinator: UserCenterAccountRouteCoordinator? = null
    // The host of the page this WebView opened with: the page shown when the first link is taken.
    private var openingHost: String? = null
    /**
     * Built on first access, after both constructors have run, so an injected coordinator always
     * wins over the default one.
     */
    private val accountRouteCoordinator: UserCenterAccountRouteCoordinator by lazy {
        injectedAccountRouteCoordinator ?: createAccountRouteCoordinator()
    }

    /**
     * The flag decides whether logout and account routes also notify the user-center observers.
     */
    constructor(activity: Activity, webView: WebView?, isUserCenter: Boolean = false) {
        this.activity = activity
        this.webView = webView
        this.isUserCenter = isUserCenter
    }

    /**
     * Delegates to the primary constructor first, then stores the coordinator before anything can
     * read the lazy property.
     */
    internal constructor(
        activity: Activity,
        webView: WebView?,
        isUserCenter: Boolean,
        injectedAccountRouteCoordinator: UserCenterAccountRouteCoordinator
    ) : this(activity, webView, isUserCenter) {
        this.injectedAccountRouteCoordinator = injectedAccountRouteCoordinator
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // Only a crash of the WebView this client owns is handled here. Returning true reports the
        // crash as handled, so the app process is not ended; other views fall back to the default
        // behaviour.
        return if (view === webView) {

            //执行webView被销毁的回调
            onWebCrash()

            ToastUtil.showToastShort(
                activity,
                LangUtil.getFunnyString(activity, com.belletec.sdk.resource.R.string.funny_load_page_error)
            )
            true
        } else {
            super.onRenderProcessGone(view, detail)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val url = request.url.toString()
        Logger.logDebug("BaseWebViewClient=>shouldOverrideUrlLoading - url=$url")

        // Both overloads share one handler, so newer and older WebView versions route links the
        // same way.
        if(handleInterceptUrlLoading(view, url)) {
            return true
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * String form called by older Android versions that do not use the request overload.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String
    ): Boolean {

        Logger.logDebug("BaseWebViewClient=>shouldOverrideUrlLoading - url=$url")

        if(handleInterceptUrlLoading(view, url)){
            return true
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun handleInterceptUrlLoading(view: WebView, url: String): Boolean{
        // Captured once, from the page on screen when the first link is taken, and never reset, so
        // later navigation cannot change which host may ask for actions.
        if (openingHost == null) {
            openingHost = Uri.parse(view.url ?: "").host
        }
        val uri = Uri.parse(url)
        Logger.logDebug("BaseWebViewClient=>handleInterceptUrlLoading - uri: $uri")
        // Every branch returns true, so the WebView never loads a link by itself and the super
        // calls in the overloads are not reached.
        when (uri.scheme) {
            "http", "https" -> {
                // Loading it here keeps http and https navigation inside this WebView instead of
                // handing it to a browser.
                view.loadUrl(url)
                return true
            }

            "funnyapp" -> {
                // Only the page this WebView opened with, or a page of the SDK's server, may ask
                // for these actions; a site browsed to from it is ignored.
                if (!isSdkPage(view)) {
                    Logger.logError("BaseWebViewClient=>handleInterceptUrlLoading - ${uri.host} from ${view.url} ignored")
                    return true
                }

                return when (uri.host) {

                    //切换账号
                    "switch" -> {
                        switchAccount(uri.path, uri)
                        true
                    }

                    //删除账号
                    "delete" -> {
                        // Any other delete path is ignored but still consumed.
                        if (uri.path == "/account") {
                            deleteAccount()

                        } else if (uri.path == "/local_account") {
                            deleteAccountHistory(uri)
                        }
                        true
                    }

                    //退出帐户
                    "logout" -> {
                        logout()
                        close()
                        true
                    }

                    //关闭帐户中心
                    "close" -> {
                        close()
                        true
                    }

                    //退出账号
                    "logout_base" -> {
                        logout()
                        close()
                        true
                    }

                    "nativebridge" -> {
                        // The params query value is Base64 text of a JSON object read as
                        // NativeParams. A missing value, bad Base64 or bad JSON is logged and
                        // dropped.
                        val param = uri.getQueryParameter("params")
                        if (param == null) {
                            Logger.logError("参数异常或者为空","BaseWebViewClient")
                            return true
                        }
                        try {
                            val clearText = Base64Util.decode(param)
                            val nativeParams = Gson().fromJson(clearText, NativeParams::class.java)
                            nativeBridge(nativeParams)
                        } catch (e: Exception) {
                          Logger.logError("发生异常: ${e.message}","BaseWebViewClient")
                        }
                        return true
                    }

                    else -> {
                        Logger.logDebug("BaseWebViewClient shouldOverrideUrlLoading: host not match")
                        // Unknown actions are consumed so the WebView does not try to load the
                        // custom scheme.
                        true
                    }
                }
            }

            else -> {
                // Any other scheme, or a link with none, is passed to the system to open.
                openUrlBySystem(url)
                Logger.logDebug("BaseWebViewClient shouldOverrideUrlLoading: scheme not match")
                return true
            }
        }
    }

    abstract fun close()
    abstract fun onWebCrash()

    abstract fun openUrlWithWeb(activity: Activity, link: String)

    //删除账号
    private fun deleteAccount() {
        // The page is closed only when the coordinator calls back after deregistering.
        accountRouteCoordinator.deregisterCurrentAccount {
            close()
        }
    }

    //删除登录历史账号
    private fun deleteAccountHistory(uri: Uri) {
        // A missing id arrives here as an empty string.
        val id = getUriId(uri)
        UserCenterJSBridgeManager.deleteLoginRecord(id)
    }

    //登出当前号
    fun logout() {
        Logger.logDebug("BaseWebViewClient=>logout")
        // Core login observers are notified before user-center observers, and the latter only in
        // user-center mode.
        LoginObservable.notifyLogout()
        if (isUserCenter) {
            UserCenterObservable.notifyLogout()
        }
    }

    //切换账号
    fun switchAccount(path: String?, uri: Uri) {
        Logger.logDebug("BaseWebViewClient=>switchAccount - path: $path, uri: $uri")

        // Only "/account" and "/new_account" act; any other path is logged and ignored.
        if (path == "/account") {
            val id = getUriId(uri)
            Logger.logDebug("BaseWebViewClient=>switchAccount - id: $id")
            // The outcome reaches the page through switchAccountSuccess() or
            // accountTokenExpired().
            accountRouteCoordinator.switchHistoricalAccount(
                userId = id,
                onWebSuccess = ::notifyWebSwitchAccountSuccess,
                onWebFailure = ::notifyWebAccountTokenExpired
            )
        } else if (path == "/new_account") {
            Logger.logDebug("BaseWebViewClient=>switchAccount - /new_account")
            accountRouteCoordinator.switchToNewAccount {
                close()
            }
        }
    }

    /**
     * Wires the coordinator to the JS bridge and observables. Logout completion reports true only
     * when isCoreLogoutStateCleared finds all login state gone after observers ran.
     */
    private fun createAccountRouteCoordinator(): UserCenterAccountRouteCoordinator {
        return UserCenterAccountRouteCoordinator(
            isUserCenter = { isUserCenter },
            switchHistoricalAccount = UserCenterJSBridgeManager::switchAccount,
            performLogout = { completion ->
                LoginObservable.notifyLogout { completion(isCoreLogoutStateCleared()) }
            },
            notifyAccountSwitched = UserCenterObservable::notifyAccountSwitched,
            notifyAccountSwitchFailed = UserCenterObservable::notifyAccountSwitchFailed,
            notifyLogout = UserCenterObservable::notifyLogout,
            notifySwitchOther = UserCenterObservable::notifyOnSwitchOtherAccount,
            logError = { message -> Logger.logError("BaseWebViewClient=>accountRoute - $message") }
        )
    }

    /**
     * Every one of the seven checks must pass. A single leftover token, profile or stored inner
     * token makes the result false.
     */
    internal fun isCoreLogoutStateCleared(): Boolean {
        return AccountManager.getLoginResultModel() == null &&
                AccountManager.getCurrentInnerToken() == null &&
                AccountManager.getVerifyLimitResult() == null &&
                AccountManager.getCurrentUserProfile() == null &&
                AccountManager.getToken().isEmpty() &&
                AccountManager.getUserId().isEmpty() &&
                LoginRecordManager.getInnerToken(activity) == null
    }

    //事件跳转
    private fun nativeBridge(params: NativeParams) {
        // Only the OPEN_URL action is handled; others are ignored. With type 0 the link opens in
        // the subclass's in-app web view, and any other type opens it through the system.
        when (params.action) {
            NativeAction.OPEN_URL.key -> {
                if (params.type == 0) {
                    openUrlWithWeb(activity, params.link)
                } else {
                    openUrlBySystem(params.link)
                }
            }
        }
    }

    private fun isSdkPage(view: WebView): Boolean {
        // A page with no URL or no host is never treated as an SDK page.
        val pageHost = Uri.parse(view.url ?: return false).host ?: return false
        // Hosts are compared ignoring case. If openingHost is null, only the service API host can
        // match.
        return pageHost.equals(openingHost, true) ||
                pageHost.equals(Uri.parse(InternalConfiguration.getServiceApiBaseUrl()).host, true)
    }

    private fun openUrlBySystem(url: String?) {
        AppUtil.openLinkBySystem(activity, url)
    }

    fun notifyWebSwitchAccountSuccess() {
        // WebView calls must run on the main thread, and these notifications can come from
        // coordinator callbacks. Each call launches in a fresh scope that is never cancelled.
        CoroutineScope(Dispatchers.Main).launch {
            webView?.loadUrl("javascript:switchAccountSuccess()")
        }
    }

    fun notifyWebAccountTokenExpired() {
        CoroutineScope(Dispatchers.Main).launch {
            webView?.loadUrl("javascript:accountTokenExpired()")
        }
    }

    fun notifyToWeb(jsonObject: JSONObject, webJsMethodName: String, webJsName: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Builds a call such as method('name',{...}). For example, notifyToWeb({"a":1},
            // "onEvent", "login") runs onEvent('login',{"a":1}). The callback only logs the value
            // returned by the script.
            webView?.evaluateJavascript("javascript:$webJsMethodName('$webJsName',$jsonObject)")
            { valueCallback ->
                Logger.logDebug("valueCallback=$valueCallback")
            }
        }
    }

    private fun getUriId(uri: Uri): String {

        // Any exception while reading the query gives an empty id, the same as when "id" is
        // absent.
        return try {
            uri.getQueryParameter("id") ?: ""
        } catch (e: Exception) {
            Logger.logDebug("BaseWebViewClient=>getUriId - error. message=${e.message}")
            ""
        }
    }

    companion object {
        private const val TAG = "BaseWebViewClient"
    }

}
