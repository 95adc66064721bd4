/*
 * Routes third-party login requests for each supported platform either to an auth Activity inside
 * the host app or, for TapTap, to TapTapDelegateManager, and passes the outcome back to the
 * caller's IAuthLoginListener. Every start method first checks a per-platform flag through
 * checkModule. When that flag is not true, the method builds a failure AuthLoginResult itself and
 * calls the listener at once. For Activity-based platforms, startAuthActivityByComponent stores
 * the listener in callbackMap under the platform's class name and puts that name into the Intent.
 * When a result carrying the same callbackFlag arrives, onAuthResult uses it to find the waiting
 * listener, so callbackMap is the state shared by launching and answering.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Intent

import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.listener.TapTapComplianceListener
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.core.platform.ThirdSDKPlatform

/**
 * 三方登录授权管理类<br></br>
 * 封装了调用三方登录SDK的 启动 第三方授权 Activity的代码
 */
object ThirdSDKAuthManager {

    /** WeChat授权模块标识 */
    private const val WECHAT_MODULE_FLAG = "com.belletec.sdk.auth.wechat"
    /**
     * Each platform has its own flag string, and checkModule uses it as the lookup key, so a
     * platform is usable only when the host declares that key as true.
     */
    private const val QQ_MODULE_FLAG = "com.belletec.sdk.auth.qq"
    private const val DOUYIN_MODULE_FLAG = "com.belletec.sdk.auth.douyin"
    private const val GOOGLE_PLAY_MODULE_FLAG = "com.belletec.sdk.auth.googleplay"
    private const val FACEBOOK_MODULE_FLAG = "com.belletec.sdk.auth.facebook"
    private const val TWITTER_MODULE_FLAG = "com.belletec.sdk.auth.twitter"
    private const val TAPTAP_MODULE_FLAG = "com.belletec.sdk.auth.taptap"
    private const val PHONE_MODULE_FLAG = "com.belletec.sdk.auth.phone"
    private const val TAG = "ThirdSDKAuthManager"

    /** 启动授权 Activity 时 Intent 中传递的参数名 */
    const val PARAM_IS_BIND_ACCOUNT = "isBindAccount"
    /**
     * These are the extra keys written by startAuthActivityByComponent, and the launched Activity
     * has to read the same names. PARAM_CALLBACK_FLAG carries the class name that later identifies
     * the listener in callbackMap.
     */
    const val PARAM_WEB_JS_METHOD_NAME = "webJsMethodName"
    const val PARAM_WEB_JS_NAME = "webJsName"
    const val PARAM_CALLBACK_FLAG = "callbackFlag"
    /**
     * Maps an auth Activity class name to the listener waiting for its result. It holds at most
     * one listener per class, so a second start for the same platform replaces the first. The
     * shown code never removes entries, and the map is a plain HashMap with no locking.
     */
    private val callbackMap: HashMap<String, IAuthLoginListener> = HashMap()


    /**
     * 启动google play auth 授权的activity
     */
    fun startGoogleAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // If the Google Play flag is true, the Activity is launched and the result arrives later
        // through onAuthResult. Otherwise the branch below answers synchronously, before this
        // method returns.
        if (checkModule(activity, GOOGLE_PLAY_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.GOOGLE_PLAY.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 google play 授权模块，无法使用google play 授权")
            // The failure result echoes the caller's bind flag and JS names so a web caller can
            // still route the answer. It also sets loginType from AuthPlatform and marks
            // loginResult as FAILURE.
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 google play 授权模块，无法使用google play 授权"
                loginType = AuthPlatform.GOOGLE_PLAY.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            // Reports AuthCode.FAILURE, whose code is 0. With a null callback the failure is only
            // logged.
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动微信授权的activity
     */
    fun startWeChatAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // Same check-then-launch pattern as startGoogleAuth, using the WeChat flag and class name.
        // The failure branch reports code 0 with loginType set to the WeChat platform name.
        if (checkModule(activity, WECHAT_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.WECHAT.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册微信授权模块，无法使用微信授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册微信授权模块，无法使用微信授权"
                loginType = AuthPlatform.WECHAT.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动QQ授权的activity
     */
    fun startQQAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // Same flow for QQ: the flag constant, the ThirdSDKPlatform entry and the AuthPlatform
        // entry all have to refer to QQ, or the failure result would carry the wrong loginType.
        if (checkModule(activity, QQ_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.QQ.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 QQ 授权模块，无法使用 QQ 授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 QQ 授权模块，无法使用 QQ 授权"
                loginType = AuthPlatform.QQ.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动抖音授权
     * @param activity Activity
     * @param isBindAccount Boolean
     * @param webJsMethodName String
     */
    fun startDouyinAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // Same flow for Douyin. Its Activity result only reaches the callback if the launched
        // Activity hands back the class name it received as PARAM_CALLBACK_FLAG.
        if (checkModule(activity, DOUYIN_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.DOUYIN.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 抖音 授权模块，无法使用 抖音 授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 抖音 授权模块，无法使用 抖音 授权"
                loginType = AuthPlatform.DOUYIN.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动 手机号一键登录 授权
     * @param activity Activity
     * @param isBindAccount Boolean
     * @param webJsMethodName String
     */
    fun startPhoneAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // Same flow for one-tap phone login, keyed by ThirdSDKPlatform.PHONE.className in
        // callbackMap.
        if (checkModule(activity, PHONE_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.PHONE.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 手机号一键登录 授权模块，无法使用 手机号一键登录 授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 手机号一键登录 授权模块，无法使用 手机号一键登录 授权"
                loginType = AuthPlatform.PHONE.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动FaceBook授权的activity
     */
    fun startFacebookAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // Same flow for Facebook. Starting it again before a result arrives replaces the stored
        // listener for this class.
        if (checkModule(activity, FACEBOOK_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.FACEBOOK.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 facebook 授权模块，无法使用 facebook 授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 facebook 授权模块，无法使用 facebook 授权"
                loginType = AuthPlatform.FACEBOOK.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动Twitter授权的activity
     */
    fun startTwitterAuth(
        activity: Activity,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?
    ) {
        // Same flow for Twitter, with the failure branch reporting code 0 synchronously.
        if (checkModule(activity, TWITTER_MODULE_FLAG)) {
            startAuthActivityByComponent(
                activity,
                ThirdSDKPlatform.TWITTER.className,
                isBindAccount,
                webJsMethodName,
                webCallBackJsName,
                callback
            )
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 twitter 授权模块，无法使用 twitter 授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 twitter 授权模块，无法使用 twitter 授权"
                loginType = AuthPlatform.TWITTER.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * 启动TapTap授权的activity
     */
    fun startTapTapAuth(
            activity: Activity,
            isBindAccount: Boolean = false,
            webJsMethodName: String = "",
            webCallBackJsName: String = "",
            callback: IAuthLoginListener?
    ) {
        // TapTap does not use an auth Activity or callbackMap. Login is delegated to
        // TapTapDelegateManager, and its result is forwarded through the wrapper listener below.
        // The parameter defaults let callers pass only the activity and the callback.
        if (checkModule(activity, TAPTAP_MODULE_FLAG)) {
            TapTapDelegateManager.login(activity, object : IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    // Overwrites the bind flag and JS names on the delegate's result with this
                    // call's arguments. The status and the rest of the result pass through
                    // unchanged.
                    authLoginResult.apply {
                        bindAccount = isBindAccount
                        this.webJsMethodName = webJsMethodName
                        this.webJsName = webCallBackJsName
                    }
                    callback?.onResult(status, authLoginResult)
                }
            })
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 taptap 授权模块，无法使用 taptap 授权")
            val authLoginResult = AuthLoginResult().apply {
                bindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                this.webJsName = webCallBackJsName
                errorMessage = "未注册 taptap 授权模块，无法使用 taptap 授权"
                loginType = AuthPlatform.TAPTAP.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    fun startTapTapCompliance(activity: Activity) {
        if (checkModule(activity, TAPTAP_MODULE_FLAG)) {
            // Passes null as the second argument and only logs the outcome here. To act on
            // compliance results, register a listener through registerTapTapComplianceListener.
            // When the flag is not true, nothing is reported back and only an error is logged.
            TapTapDelegateManager.complianceStartup(activity, null, object : TapTapComplianceListener {
                override fun onComplianceResult(code: Int, authLoginResult: AuthLoginResult, extra: Map<String, Any?>?) {
                    Logger.logDebug("$TAG=>startTapTapCompliance code: $code，authLoginResult: $authLoginResult, extra: $extra")
                }
            })
        } else {
            Logger.logError("ThirdSDKAuthManager=>未注册 taptap 模块，无法使用 taptap 实名认证")
        }
    }

    /**
     * Forwards straight to TapTapDelegateManager without checking the TapTap flag.
     */
    fun registerTapTapComplianceListener(listener: TapTapComplianceListener) {
        TapTapDelegateManager.registerComplianceListener(listener)
    }

    /**
     * 根据组件启动指定的authActivity
     * @param activity Activity
     * @param className String
     * @param isBindAccount Boolean
     * @param webJsMethodName String
     * @param webJsCallBackName String
     * @param callback IAuthLoginListener?
     */
    private fun startAuthActivityByComponent(
        activity: Activity,
        className: String,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webJsCallBackName: String,
        callback: IAuthLoginListener?
    ) {
        // The listener is registered before the Activity starts, so a result that arrives later
        // can find it. A null callback leaves any listener stored earlier for this class in place.
        callback?.apply {
            callbackMap[className] = this
        }
        // This is an explicit Intent: the component is built from the host's own package name and
        // the fully qualified class name. Android can only resolve it if that Activity is declared
        // in the host app's manifest.
        val intent = Intent()
        intent.putExtra(PARAM_IS_BIND_ACCOUNT, isBindAccount)
        intent.putExtra(PARAM_WEB_JS_METHOD_NAME, webJsMethodName)
        intent.putExtra(PARAM_WEB_JS_NAME, webJsCallBackName)
        // The class name doubles as the callback key and matches the callbackMap entry just
        // stored.
        intent.putExtra(PARAM_CALLBACK_FLAG,className)
        val authComponentName = ComponentName(
            activity.packageName,
            className
        )
        intent.component = authComponentName
        // Uses plain startActivity rather than startActivityForResult, so this class gets no
        // result from the launch itself. The answer has to come in through onAuthResult.
        activity.startActivity(intent)
    }

    /**
     * 根据授权渠道确定loginWay参数
     */
    private fun getLoginWay(className: String): Int {
        // Maps a platform class name to a fixed integer. For example, the WeChat class name gives
        // 202 and the TapTap one gives 207. Any string not listed gives 0, and because when
        // compares with equals, the first matching branch wins.
        return when (className) {
            ThirdSDKPlatform.GOOGLE_PLAY.className -> 204
            ThirdSDKPlatform.WECHAT.className -> 202
            ThirdSDKPlatform.QQ.className -> 203
            ThirdSDKPlatform.DOUYIN.className -> 209
            ThirdSDKPlatform.PHONE.className -> 208
            ThirdSDKPlatform.FACEBOOK.className -> 205
            ThirdSDKPlatform.TWITTER.className -> 206
            ThirdSDKPlatform.TAPTAP.className -> 207
            else -> 0
        }
    }

    /**
     * 处理授权结果
     */
    fun onAuthResult(authCode: AuthCode, authLoginResult: AuthLoginResult) {
        // The listener is looked up by the result's callbackFlag, which has to equal the class
        // name sent as PARAM_CALLBACK_FLAG. A null or empty flag, or a class with no stored
        // listener, means the result is only logged. The entry stays in the map after the call, so
        // a later result for the same class reaches the same listener.
        val callbackFlag = authLoginResult.callbackFlag
        if (callbackFlag?.isNotEmpty() == true) {
            val callback = callbackMap[callbackFlag]
            if (callback != null) {
                // Passes the enum's int code rather than the enum itself; for example, CANCEL
                // arrives as -1001.
                callback.onResult(authCode.code, authLoginResult)
            }
        }
        Logger.logDebug("TAG=>onAuthResult authCode:$authCode, authLoginResult: $authLoginResult")
    }

    /**
     * 检测是否有WeChat渠道的授权模块
     * @param  activity Activity
     * @return Boolean true 有WeChat渠道的授权模块  false无WeChat渠道的授权模块
     */
    fun checkWeChatAuthModule(activity: Activity): Boolean {
        // Lets callers test the WeChat flag ahead of startWeChatAuth, using the same lookup that
        // method performs.
        return checkModule(activity, WECHAT_MODULE_FLAG)
    }


    /**
     * 检测AndroidManifest是否声明第三方登录授权渠道
     */
    private fun checkModule(activity: Activity, module: String): Boolean {
        // Asks ParcelManifestUtil.getAppMetaDataBool for the value stored under the module string.
        // Only a true answer enables a platform, and every start method and startTapTapCompliance
        // depend on this one check.
        return ParcelManifestUtil.getAppMetaDataBool(
            activity,
            module
        )
    }

    /**
     * 授权结果
     */
    enum class AuthCode(val code: Int) {
        /**
         * FAILURE is 0 and SUCCESS is 2. These ints are what listeners receive as status from the
         * failure branches and from onAuthResult.
         */
        FAILURE(0),

        /**
         * CANCEL uses a negative code, so it cannot clash with the other two values.
         */
        CANCEL(-1001),

        SUCCESS(2)
    }
}
