/*
 * Drives a phone-number one-tap login through PhoneNumberAuthHelper and relays each result either
 * to a Unity callback or to ThirdSDKAuthManager. Calling accelerateLogin first stores the
 * agreement URLs, builds a helper whose listener answers the pre-login on the callback, and starts
 * an environment check. Calling init then builds a second helper, wires click reporting, and
 * applies a dialog layout sized from the current screen using those URLs. authLogin opens the
 * page. Token payloads, clicks and back presses go through post2Unity, and selected result codes
 * are also reported as analytics events.
 */
package com.belletec.sdk.phone

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.Surface

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.belletec.sdk.base.interfaces.IActivityCallback
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.unity.UnityThreadHandler
import com.belletec.sdk.base.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.base.utils.DpUtil
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.interfaces.IPhoneAuthDelegate
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus

import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, so the echo fields, URLs, screen values and helper reference persist across calls,
 * and each init or accelerateLogin overwrites what the previous one set.
 */
internal object PhoneAuthManager : IPhoneAuthDelegate {
    private const val TAG = "PhoneAuthManager"
    /**
     * Passed as the timeout to both getLoginToken and accelerateLoginPage.
     */
    private const val TIMEOUT_MILLIS = 10000

    /**
     * Application meta-data key read from the manifest by both earlyInit and initAuthSdk; the
     * login secret is the value stored under it.
     */
    private const val PHONE_AUTH_SECRET = "com.belletec.funnysdk.PhoneAuthSecret"
    /**
     * These three fields and isBindAccount are set by init and copied into every AuthLoginResult
     * built here, so each result goes back to whichever caller last ran init.
     */
    private var webJsName: String? = ""
    private var webJsMethodName: String? = ""
    private var callbackFlag: String? = ""

    private var isBindAccount = false

    /**
     * Replaced by each earlyInit and each initAuthSdk that finds a secret; every use goes through
     * a safe call, so before any successful setup those calls do nothing.
     */
    internal var authInstance: PhoneNumberAuthHelper? = null

    /**
     * Assigned only by initAuthSdk after the secret check passes, so quitLogin can finish only an
     * activity that reached that point.
     */
    private var activityCallback: IActivityCallback? = null

    /**
     * Written by updateScreenSize, in dp, just before uiSetup reads them to size the dialog.
     */
    private var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Set only by the String form of accelerateLogin and read by uiSetup, so init shows the links
     * from the most recent accelerateLogin, or empty strings if none ran.
     */
    private var termsUrl: String = ""
    private var privacyUrl: String = ""
    private var childUrl: String = ""

    /**
     * Set by reportPageShowEvent and sent as curr_page with every event, so a click event carries
     * the page that was last reported as shown.
     */
    private var curPage: String = ""

    /**
     * 初始化运营商的 SDK
     */
    fun init(activity: Activity, webJsName: String?, webJsMethodName: String?, isBindAccount: Boolean, callbackFlag: String?) {
        // Saved before the helper is created because post2Unity, which the listeners call, copies
        // these values into each result.
        this.webJsName = webJsName
        this.webJsMethodName = webJsMethodName
        this.isBindAccount = isBindAccount
        this.callbackFlag = callbackFlag
        // This order matters: initAuthSdk creates the helper instance, the click listener and UI
        // config are then attached to it, and the final settings below apply only if an instance
        // exists.
        initAuthSdk(activity)
        UIClickListenerSetup()
        uiSetup(activity)
        authInstance?.also {
            it.userControlAuthPageCancel()
            it.closeAuthPageReturnBack(true)
            it.setAuthPageUseDayLight(false)
        }
    }

    /**
     * 调用运营商 SDK，拉起授权页获取 loginToken
     */
    fun authLogin(activity: Activity) {
        // The token or failure arrives later in the TokenResultListener registered by initAuthSdk,
        // not as a return value.
        authInstance?.getLoginToken(activity, TIMEOUT_MILLIS)
    }

    /**
     * 退出一键登录弹框
     */
    override fun quitLogin() {
        authInstance?.quitLoginPage()
        Logger.logDebug("quit! activityCallback ?= null: ${activityCallback == null}", TAG)
        // Closes the activity captured by the last initAuthSdk that found a secret; if none did,
        // only the page quit runs.
        activityCallback?.finish()
    }

    /**
     * 点击手机设备返回按钮触发的退出事件
     */
    fun quitViaBackPressed() {
        // Sends the code 700000 payload through post2Unity, which reports it with SUCCESS status;
        // the page itself is not closed here.
        val jsonObject = JSONObject()
        jsonObject.put("code", "700000")
        jsonObject.put("msg", "点击返回，用户取消免密登录")
        post2Unity(jsonObject.toString())
    }

    private fun earlyInit(activity: Activity, callback: FunnySdkUnityCallBack) {
        val secret = ParcelManifestUtil.getApplicationMetaData(activity, PHONE_AUTH_SECRET)
        // With no secret the method answers with code 600004 on the success handler and returns.
        if(secret.isEmpty()) {
            Logger.logError("init 请在 AndroidManifest.xml 配置一键登录 Secret", TAG)
            val jsonObject = JSONObject()
            jsonObject.put("code", "600004")
            jsonObject.put("msg", "请在 AndroidManifest.xml 配置一键登录 Secret")
            UnityThreadHandler.runOnUnityThread {
                callback.InvokeSuccessHandler(jsonObject.toString())
            }
            return
        }

        // This listener belongs to the pre-login flow; its answers go to the Unity callback rather
        // than through post2Unity.
        authInstance = PhoneNumberAuthHelper.getInstance(activity, object:TokenResultListener {
            override fun onTokenSuccess(p0: String) {
                Logger.logDebug("earlyInit onTokenSuccess: $p0", TAG)
                p0.also {
                    try {
                        val tokenRet = TokenRet.fromJson(it)
                        // Of the success codes, only 600024 leads to further action; any other
                        // code is only logged and the callback is never invoked.
                        val ret = tokenRet.code
                        // 环境检测通过后加速拉起授权页
                        if (ret == "600024") {
                            authInstance?.accelerateLoginPage(
                                TIMEOUT_MILLIS,
                                object: PreLoginResultListener {
                                    // The vendor string is sent as msg with code 600000, which is
                                    // the only code the delegate form of accelerateLogin treats as
                                    // success.
                                    override fun onTokenSuccess(vendor: String) {
                                        Logger.logDebug("onTokenSuccess: $vendor", TAG)
                                        val jsonObject = JSONObject()
                                        jsonObject.put("code", "600000")
                                        jsonObject.put("msg", vendor)
                                        UnityThreadHandler.runOnUnityThread {
                                            callback.InvokeSuccessHandler(jsonObject.toString())
                                        }
                                    }

                                    override fun onTokenFailed(vendor: String, retMsg: String) {
                                        Logger.logDebug("onTokenFailed: $vendor", TAG)
                                        val jsonObject = JSONObject()
                                        jsonObject.put("code", "600004")
                                        jsonObject.put("msg", vendor)
                                        UnityThreadHandler.runOnUnityThread {
                                            callback.InvokeSuccessHandler(jsonObject.toString())
                                        }
                                    }
                                }
                            )
                        }
                    } catch (e: Exception) {
                        // A payload that TokenRet cannot parse is logged here and nothing reaches
                        // the callback.
                        Logger.logError(e.message.toString(), TAG)
                    }
                }
            }

            override fun onTokenFailed(p0: String) {
                Logger.logDebug("earlyInit onTokenFailed: $p0", TAG)
                UnityThreadHandler.runOnUnityThread {
                    // Failures are passed through unchanged, still on the success handler, so the
                    // receiver tells outcomes apart by the code in the payload.
                    callback.InvokeSuccessHandler(p0)
                }
            }

        })

        // Set after getInstance so the listener is in place before any result can arrive.
        authInstance?.setAuthSDKInfo(secret)
    }

    fun accelerateLogin(activity: Activity, urlJson: String, callback: FunnySdkUnityCallBack) {
        // 获取终端配置的各url
        try {
            // If the input is not valid JSON, the parse throws, the error is logged, and the URLs
            // from an earlier call stay; missing keys become empty strings through optString.
            val jsonObject = JSONObject(urlJson)
            termsUrl = jsonObject.optString("termsUrl")
            privacyUrl = jsonObject.optString("privacyUrl")
            childUrl = jsonObject.optString("childUrl")
        } catch (e: JSONException) {
            Logger.logError(e.message.toString(), TAG)
        }
        // 初始化后续加速授权页
        earlyInit(activity, callback)
        // Its result comes back through the earlyInit listener, which starts the page acceleration
        // on code 600024.
        authInstance?.checkEnvAvailable(1)
    }

    /**
     * The delegate form of the pre-login: its answer (code and msg) goes to the callback.
     */
    override fun accelerateLogin(activity: Activity, callback: (Boolean, String, String) -> Unit) {
        // Passes an empty URL string, so the stored agreement URLs stay as they were and only the
        // pre-login runs.
        accelerateLogin(activity, "", object : FunnySdkUnityCallBack {
            override fun InvokeSuccessHandler(jsonModel: String) {
                val json = JSONObject(jsonModel)
                // For example, {"code":"600000","msg":"x"} yields (true, "600000", "x"), while any
                // other code yields false with that code and msg.
                callback(json.optString("code") == "600000", json.optString("code"), json.optString("msg"))
            }

            override fun InvokeFailureHandler(code: Int, message: String) {
                callback(false, code.toString(), message)
            }
        })
    }

    /**
     * Reports false when no helper exists.
     */
    override fun getCheckBoxState(): Boolean = authInstance?.isPrivacyBoxTicked() ?: false

    private fun initAuthSdk(activity: Activity) {
        val secret = ParcelManifestUtil.getApplicationMetaData(activity, PHONE_AUTH_SECRET)
        if(secret.isEmpty()) {
            Logger.logError("init 请在 AndroidManifest.xml 配置一键登录 Secret", TAG)
            // With no secret the failure is reported and the activity passed to init is finished;
            // activityCallback and the helper are left as they were.
            handleAuthFail(activity, "请在 AndroidManifest.xml 配置一键登录 Secret")
            return
        }
        activityCallback = object : IActivityCallback {
            override fun finish() {
                Logger.logDebug("activityCallback finish", TAG)
                activity.finish()
            }
        }
        authInstance = PhoneNumberAuthHelper.getInstance(activity, object: TokenResultListener {
            override fun onTokenSuccess(p0: String) {
                // Every success payload is forwarded first; only afterwards is it parsed again as
                // a map, to report the page-show event.
                post2Unity(p0)
                // code = 600001 返回时代表拉起了弹框
                val resultMap = JSONTool.jsonToMapAny(p0)
                if (resultMap.containsKey("code") && resultMap["code"] == "600001") {
                    reportEventByCode("600001")
                }
            }

            override fun onTokenFailed(p0: String?) {
                // Failure payloads take the same post2Unity path, so they too are reported with
                // SUCCESS status and the code inside rawData carries the outcome.
                post2Unity(p0)
            }

        })
        authInstance?.setAuthSDKInfo(secret)
    }

    private fun UIClickListenerSetup() {
        authInstance?.setUIClickListener { code, context, jsons ->
            Logger.logDebug("Clicked! code: $code, jsonString: $jsons", TAG)
            // A missing or malformed click payload becomes an empty object, so the code can still
            // be attached and forwarded.
            val jsonObject: JSONObject = if (jsons.isNullOrEmpty()) {
                JSONObject()
            } else {
                try {
                    JSONObject(jsons)
                } catch (e: JSONException) {
                    Logger.logError(e.message.toString(), TAG)
                    JSONObject()
                }
            }
            if (!code.isNullOrEmpty()) {
                jsonObject.put("code", code)
                // Reporting happens before the 700001 check, so that click is still counted even
                // though it is not forwarded.
                reportEventByCode(code)
            }
            if (code == "700001") {
                // 点击其它登录方式时不回传给 Unity
                return@setUIClickListener
            }
            post2Unity(jsonObject.toString())
        }
    }

    private fun uiSetup(activity: Activity) {
        // Must run first because every size below comes from screenWidth and screenHeight. For a
        // 360x800 dp portrait screen: dialog 324x296, alert height 240, unit 29, button height 46
        // at offset 72 and width 274, privacy offset 145, switch offset 214, slogan offset 39,
        // alert content offset 58.
        updateScreenSize(activity)
        val mDialogHeight = (screenHeight * 0.37f).toInt()
        val mDialogHeightAlert = (screenHeight * 0.3f).toInt()
        val mDialogPercentOfWidth = 0.9f
        val mDialogWidth = (screenWidth * mDialogPercentOfWidth).toInt()
        // Integer division, so the fractional scaling below truncates with toInt(); for example,
        // 29*1.6=46.4 becomes 46.
        val unit = mDialogHeight/10
        val logBtnHeight = (unit*1.6).toInt()
        val logBtnOffsetY = (unit*2.5).toInt()
        val logBtnTextSize = 18
        val logBtnMargin = 15
        val numberSize = 25
        val numberTextSpace = 0.1f
        val logBtnWidth = mDialogWidth - 50
        val numFieldOffsetY = 1
        val privacyTextSize = 12
        val privacyMargin = 19
        val privacyOffsetY = 5*unit
        val sloganSize = 12
        val sloganOffset = unit+10
        val switchSize = 15
        val switchOffsetY = (unit*7.4).toInt()
        val switchText = "其它登录方式"
        val checkBoxSize = 18
        val color1 = 0xFF888888.toInt()
        val color2 = 0xFF409FFF.toInt()
        val color3 = 0xFF0000FF.toInt()
        val color4 = 0xFFFFFFFF.toInt()
        val color5 = 0xFF000000.toInt()
        val checkboxOn = "new_toggle_on"
        val checkboxOff = "new_toggle_off"
        val btnBg = "funny_login_btn_bg"
        val pageBg = "dialog_page_background"
        val titleTextSize = 20
        val contentTextSize = 16
        val contentOffsetY = 2*unit
        val privacyAlertTitle = "提示"
        val privacyAlertBefore = "继续游戏前，需要您阅读并同意"
        // Used for both the alert text alignment and the alert content alignment.
        val privacyPositionFlag = Gravity.CENTER

        val builder = AuthUIConfig.Builder()
        authInstance?.also {
            it.setAuthUIConfig(
                builder.
                    setAppPrivacyOne("《用户服务协议》", termsUrl).
                    setAppPrivacyTwo("《隐私政策》", privacyUrl).
                    setAppPrivacyThree("《儿童隐私保护指引》", childUrl).
                    setAppPrivacyColor(color1, color2).
                    setPrivacyConectTexts(arrayOf(",",",", "和")).
                    setPrivacyOperatorIndex(3).
                    setPrivacyOffsetY(privacyOffsetY).
                    setPrivacyMargin(privacyMargin).
                    setPrivacyState(false).
                    setPrivacyAlertIsNeedShow(true).
                    setPrivacyTextSizeDp(privacyTextSize).
                    setCheckBoxWidth(checkBoxSize).
                    setCheckBoxHeight(checkBoxSize).
                    setCheckedImgPath(checkboxOn).setUncheckedImgPath(checkboxOff).
                    setNavHidden(true).
                    setSwitchOffsetY(switchOffsetY).
                    setSwitchAccTextSizeDp(switchSize).
                    setSwitchAccTextColor(color1).
                    setSwitchAccText(switchText).
                    setNavReturnHidden(true).
                    setDialogBottom(false).
                    setPackageName(activity.packageName).
                    setNavColor(Color.TRANSPARENT).setWebNavColor(color3).
                    setTapAuthPageMaskClosePage(false).
                    setLogoHidden(true).
                    setNumFieldOffsetY(numFieldOffsetY).setNumberTextSpace(numberTextSpace).setNumberSizeDp(numberSize).
                    setLogBtnWidth(logBtnWidth).
                    setLogBtnMarginLeftAndRight(logBtnMargin).
                    setLogBtnHeight(logBtnHeight).
                    setLogBtnTextSizeDp(logBtnTextSize).
                    setLogBtnBackgroundPath(btnBg).
                    setLogBtnTextColor(color4).
                    setLogBtnTypeface(Typeface.DEFAULT_BOLD).
                    setLogBtnToastHidden(true).
                    setLogBtnOffsetY(logBtnOffsetY).
                    setSloganOffsetY(sloganOffset).
                    setSloganTextSizeDp(sloganSize).
                    setPageBackgroundPath(pageBg).
                    setAuthPageActIn("in_activity", "out_activity").
                    setAuthPageActOut("in_activity", "out_activity").
                    setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").
                    setDialogWidth(mDialogWidth).setDialogHeight(mDialogHeight).
                    setScreenOrientation(orientation).
                    setPrivacyAlertIsNeedShow(true).setPrivacyAlertIsNeedAutoLogin(true).setPrivacyAlertMaskIsNeedShow(true).
                    setTapPrivacyAlertMaskCloseAlert(false).
                    setPrivacyAlertBefore(privacyAlertBefore).
                    setPrivacyAlertTitleContent(privacyAlertTitle).
                    setPrivacyAlertTitleOffsetY(20).
                    setPrivacyAlertEnd("。").setPrivacyAlertAlignment(privacyPositionFlag).
                    setPrivacyAlertBackgroundColor(color4).
                    setPrivacyAlertOneColor(color2).setPrivacyAlertTwoColor(color2).
                    setPrivacyAlertThreeColor(color2).setPrivacyAlertOperatorColor(color2).
                    setPrivacyAlertWidth(mDialogWidth).
                    setPrivacyAlertHeight(mDialogHeightAlert).
                    setPrivacyAlertCornerRadiusArray(intArrayOf(10, 10, 10, 10)).
                    setPrivacyAlertTitleTextSize(titleTextSize).
                    setPrivacyAlertTitleColor(color5).
                    setPrivacyAlertTitleTypeface(Typeface.DEFAULT_BOLD).
                    setPrivacyAlertContentTextSize(contentTextSize).
                    setPrivacyAlertOffsetY(contentOffsetY).
                    setPrivacyAlertContentColor(0xFF00FF00.toInt()).setPrivacyAlertContentBaseColor(0xFF000000.toInt()).
                    setPrivacyAlertContentHorizontalMargin(20).
                    setPrivacyAlertContentAlignment(privacyPositionFlag).
                    setPrivacyAlertContentVerticalMargin(10).
                    setPrivacyAlertBtnWidth(logBtnWidth).
                    setPrivacyAlertBtnBackgroundImgPath(btnBg).setPrivacyAlertBtnTextColor(color4).
                    setPrivacyAlertBtnTextSize(titleTextSize).setPrivacyAlertBtnTypeface(Typeface.DEFAULT_BOLD).
                    create()
            )
            // Applied after setAuthUIConfig, on the same instance that received the config.
            it.expandAuthPageCheckedScope(true)
            it.keepAllPageHideNavigationBar()
            it.keepAuthPageLandscapeFullSreen(true)
        }
    }

    private fun updateScreenSize(activity: Activity) {
        val scrHeight = DpUtil.px2dp(activity, DpUtil.getPhoneHeightPixels(activity))
        val scrWidth = DpUtil.px2dp(activity, DpUtil.getPhoneWidthPixels(activity))
        // The rotation is used together with the measured dp sizes, so the layout follows the
        // display as it is when init runs.
        val angle = activity.windowManager.defaultDisplay.rotation
        when(angle) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                screenWidth = scrWidth
                screenHeight = scrHeight
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            else -> {
                // 横屏
                screenWidth = scrHeight
                screenHeight = scrWidth
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    /**
     * Every path through here reports AuthCode.SUCCESS with SUCCESS status no matter what the
     * payload says; a null payload leaves rawData unset on the result.
     */
    internal fun post2Unity(rawData: String?) {
        val result = AuthLoginResult()
        result.webJsName = webJsName
        result.webJsMethodName = webJsMethodName
        result.isBindAccount = isBindAccount
        result.callbackFlag = callbackFlag
        result.loginType = AuthPlatform.PHONE.platformName
        result.loginResult = LoginResultStatus.SUCCESS.status
        rawData?.also {
            result.rawData = it
        }
        ThirdSDKAuthManager.onAuthResult(ThirdSDKAuthManager.AuthCode.SUCCESS, result)
    }

    private fun handleAuthCancel(activity: Activity) {
        val result = AuthLoginResult()
        result.webJsName = webJsName
        result.webJsMethodName = webJsMethodName
        result.isBindAccount = isBindAccount
        result.callbackFlag = callbackFlag
        result.loginType = AuthPlatform.PHONE.platformName
        result.loginResult = LoginResultStatus.CANCEL.status
        ThirdSDKAuthManager.onAuthResult(ThirdSDKAuthManager.AuthCode.CANCEL, result)
        activity.finishAfterTransition()
    }

    /**
     * Builds the result from the same echo fields as post2Unity, adds the message, and then
     * finishes the activity if one was given.
     */
    private fun handleAuthFail(activity: Activity?, errorMsg: String) {
        val result = AuthLoginResult()
        result.webJsName = webJsName
        result.webJsMethodName = webJsMethodName
        result.isBindAccount = isBindAccount
        result.callbackFlag = callbackFlag
        result.loginType = AuthPlatform.PHONE.platformName
        result.loginResult = LoginResultStatus.FAILURE.status
        result.errorMessage = errorMsg
        ThirdSDKAuthManager.onAuthResult(ThirdSDKAuthManager.AuthCode.FAILURE, result)
        activity?.finish()
    }

    /**
     * Maps the result and click codes seen by the listeners to analytics events; any unlisted code
     * is ignored.
     */
    internal fun reportEventByCode(code: String) {
        when (code) {
            "700001" -> reportClickEvent("其它登录方式")
            "700002" -> reportClickEvent("一键登录")
            "700003" -> reportClickEvent("点击隐私协议复选框")
            "600001" -> reportPageShowEvent("一键登录")
            "700006" -> reportPageShowEvent("一键登录隐私协议")
            "700007" -> {
                // The click is recorded under the page that was current before, and only then does
                // the page-show reset curr_page to the main login page.
                reportClickEvent("关闭隐私协议提示")
                reportPageShowEvent("一键登录")
            }
        }
    }

    private fun reportPageShowEvent(curPage: String) {
        // Stored before appendBaseData runs, so this event and later click events all carry this
        // page name.
        this.curPage = curPage
        val jsonObject = JSONObject()
        appendBaseData(jsonObject)
        BaseGlobalManager.reportEvent("page_show", jsonObject.toString())
    }

    private fun reportClickEvent(whichBtn: String) {
        val jsonObject = JSONObject()
        jsonObject.put("click_button", whichBtn)
        appendBaseData(jsonObject)
        BaseGlobalManager.reportEvent("button_click", jsonObject.toString())
    }

    private fun appendBaseData(jsonObj: JSONObject) {
        // Shared by both event kinds; curr_page is read from the field at call time, so it is
        // empty until the first page-show event.
        jsonObj.put("app_id", GlobalManager.getAppId())
        jsonObj.put("sdk_version", GlobalManager.getSdkVersion(false))
        jsonObj.put("curr_page", curPage)
    }

}
