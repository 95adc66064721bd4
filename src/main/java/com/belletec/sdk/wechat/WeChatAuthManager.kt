/*
 * Drives WeChat login for the activity passed to init. init stores the web callback target and a
 * finisher for that activity, then builds a registered IWXAPI. startAuth sends an in-app SendAuth
 * request. If WeChat is missing or the send fails, a tips dialog offers QR login. Confirming asks
 * for a ticket, and startQrCodeAuth shows the QR code through the diff-device OAuth. Each QR
 * outcome ends in one of the handlerAuth methods, which report to ThirdSDKAuthManager and then
 * finish the stored activity.
 */
package com.belletec.sdk.wechat

import android.app.Activity
import android.graphics.BitmapFactory
import com.belletec.sdk.base.interfaces.IActivityCallback
import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.interfaces.IWeChatAuthDelegate
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.auth.QrCodeParams
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.wechat.dialog.QrCodeDialog
import com.belletec.sdk.wechat.dialog.TipsDialog
import com.belletec.sdk.wechat.interfaces.ITipsDialogCallback
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信授权登录管理器
 *
 * 负责处理普通授权、APP扫码授权两种方式
 *
 * As core's IWeChatAuthDelegate (registered by WeChatManager), it keeps the login module's ticket
 * request, fires it when the player confirms the QR code, and takes the signed ticket back.
 */
object WeChatAuthManager : IWeChatAuthDelegate {
    private const val META_DATA_WX_APP_ID = "com.belletec.funnysdk.WeChatAppId"
    private const val SNS_API_USER_INFO = "snsapi_userinfo"
    private const val FUNNY_LOGIN_WECHAT = "funny_login_wechat"

    /**
     * WeChatManager.openMiniProgram also overwrites this, so the most recently created API is the
     * one used. It is null until one has been created.
     */
    internal var api: IWXAPI? = null
    /**
     * Empty until init reads the manifest value. The QR confirm step sends it as the appId of the
     * ticket request.
     */
    private var wxAppId: String = ""
    /**
     * These four values come from the latest init and are copied into every AuthLoginResult. That
     * way the caller's web target and bind mode travel back with the result.
     */
    private var webJsName:String? = ""
    private var webJsMethodName:String? = ""
    private var callbackFlag:String? = ""
    private var isBindAccount: Boolean = false
    /**
     * Holds the activity from init and finishes it after each reported result. It is null before
     * the first init.
     */
    private var activityCallback: IActivityCallback? = null

    /**
     * 获取微信 API 实例
     *
     * @return 微信 API 实例，如果未初始化则返回 null
     */
    fun getWXApi(): IWXAPI? {
        return api
    }


/**
 * Must run before startAuth. The finisher is set before the appId check, so a missing appId
 * reports a failure and also finishes the activity. On that early return, api is not cleared and
 * keeps any earlier instance.
 */
fun init(activity: Activity, webJsName: String?, webJsMethodName: String?, isBindAccount: Boolean, callbackFlag: String?) {
    this.webJsName = webJsName
    this.webJsMethodName = webJsMethodName
    this.isBindAccount = isBindAccount
    this.callbackFlag = callbackFlag
    activityCallback = object : IActivityCallback {
        override fun finish() {
            activity.finish()
        }
    }

    this.wxAppId = ParcelManifestUtil.getApplicationMetaData(activity, META_DATA_WX_APP_ID)
    if (this.wxAppId.isEmpty()) {
        handlerAuthFail("请在 AndroidManifest.xml 配置 微信 appId")
        return
    }

    // In the WeChat SDK, passing true turns on signature checking.
    api = WXAPIFactory.createWXAPI(activity, this.wxAppId, true)

    api?.registerApp(
        this.wxAppId
    )
}

fun startAuth(activity: Activity) {
    startAuth(activity, this.api)
}

/**
 * A null API (init failed or never ran) and an uninstalled WeChat both lead to the QR tips dialog.
 */
private fun startAuth(activity: Activity, wxApi: IWXAPI?) {
    Logger.logInfo("WeChatAuthManager=>startAuth - isWXAppInstalled: " + wxApi?.isWXAppInstalled)
    if (wxApi ==null || !wxApi.isWXAppInstalled) {
        showTipsDialog(
            activity,
            LangUtil.getFunnyString(
                activity,
                R.string.funny_sdk_wechat_failed_reason_not_install
            )
        )
        return
    }

    // WeChat returns state unchanged with its response, so this fixed tag marks the answer as this
    // login.
    val req = SendAuth.Req()
    req.scope = SNS_API_USER_INFO
    req.state = FUNNY_LOGIN_WECHAT
    val isSendReqSuccess = wxApi.sendReq(req)

    Logger.logInfo("WeChatAuthManager=>startAuth - isSendReqSuccess: $isSendReqSuccess")

    //启动 SDK 可能失败，降级扫码授权
    if (!isSendReqSuccess) {
        // After a successful send, nothing is reported here. The result arrives through WeChat's
        // response.
        showTipsDialog(
            activity,
            LangUtil.getFunnyString(
                activity,
                R.string.funny_sdk_wechat_failed_reason_launch_failed
            )
        )
    }
}

/**
 * Confirm creates the QR dialog and asks Unity and the login module (the ticket event) for a
 * ticket; cancel ends the flow as a user cancel.
 */
private fun showTipsDialog(activity: Activity, reason: String) {
    TipsDialog(
        activity,
        LangUtil.getFunnyString(
            activity,
            R.string.funny_sdk_auth_should_login_with_qr_code,
            reason
        ), object : ITipsDialogCallback {
            override fun onConfirm() {
                // The dialog is created before the ticket request. If startQrCodeAuth runs without
                // it, no QR code is shown, because the calls through qrDialog are null-safe.
                qrDialog = QrCodeDialog(activity)

                FunnyUnityListenerManager.postRequestTicket(
                    "wechat",
                    wxAppId
                )
                // Without a registered ticketEvent, only the Unity request goes out.
                ticketEvent?.invoke(wxAppId)
            }

            override fun onCancel() {
                handlerAuthCancel()
            }
        }).show()
}

var resumeFlag:Boolean = false
private var qrDialog: QrCodeDialog? = null
/**
 * The login module sets this through setupTicketEvent and clears it through clearTicketEvent.
 */
private var ticketEvent: ((String) -> Unit)? = null

override fun setupTicketEvent(event: (ticket: String) -> Unit) {
    ticketEvent = event
}

override fun clearTicketEvent() {
    ticketEvent = null
}

/**
 * The ticket is accepted only when params.code is the string "0". A null ticket or any other code,
 * such as "1", reports "无效 Ticket 参数" and finishes the activity.
 */
override fun startQrCodeAuth(params: QrCodeParams?) {
    if (params == null || params.code != "0") {
        handlerAuthFail("无效 Ticket 参数")
        return
    }
    val api = DiffDevOAuthFactory.getDiffDevOAuth()
    // Closing the dialog detaches the diff-device OAuth and reports a user cancel.
    qrDialog?.showQrCodeAuth {
        api.detach()
        handlerAuthCancel()
    }
    val success = api.auth(
        params.appid,
        params.scope,
        params.noncestr,
        params.timestamp,
        params.signature,
        object : OAuthListener {
            override fun onAuthGotQrcode(qrcodeImgPath: String?, imgBuf: ByteArray) {
                val bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgBuf.size)
                qrDialog?.setQrCodeBitmap(bitmap)
            }

            override fun onQrcodeScanned() {
                Logger.logInfo("二维码已扫描")
            }

            // The dialog is dismissed for every code. The JSON keeps the authCode (empty if null),
            // the numeric errCode and its enum name, and it becomes rawData on success.
            override fun onAuthFinish(errCode: OAuthErrCode, authCode: String?) {
                dismissQrDialog()
                Logger.logInfo("WeChatAuthManager=>onAuthFinish - authCode: $authCode, errCode: $errCode")
                val data = JSONTool.toJson(
                    mapOf(
                        "code" to (authCode ?: ""),
                        "errCode" to errCode.code,
                        "msg" to errCode.name
                    )
                )
                // Only WechatAuth_Err_OK with a non-null authCode counts as success. Cancel maps
                // to a cancel, and any other code fails with its number and name.
                when (errCode) {
                    OAuthErrCode.WechatAuth_Err_OK -> { // success
                        if (authCode == null) {
                            handlerAuthFail("授权失败，authCode 为 null，errCode: ${errCode.code}, msg: ${errCode.name}")
                            return
                        }

                        handlerAuthSuccess(authCode, data)
                    }

                    OAuthErrCode.WechatAuth_Err_Cancel -> { // cancel
                        handlerAuthCancel()
                    }

                    else -> { // error
                        handlerAuthFail("授权失败，errCode: ${errCode.code}, msg: ${errCode.name}")
                    }
                }
            }
        })

    // If auth cannot start, the dialog shown above is closed before the failure is reported.
    if (!success) {
        dismissQrDialog()
        handlerAuthFail("获取二维码失败")
    }
}

/**
 * The three handlers build the same result from the stored init values and differ only in status
 * and AuthCode. Success adds code and rawData, while the others add errorMessage.
 */
fun handlerAuthSuccess(code: String, rawData: String) {
    val authLoginResult = AuthLoginResult()
    authLoginResult.webJsName = this.webJsName
    authLoginResult.webJsMethodName = this.webJsMethodName
    authLoginResult.isBindAccount = this.isBindAccount
    authLoginResult.callbackFlag = this.callbackFlag
    authLoginResult.loginType = AuthPlatform.WECHAT.platformName
    authLoginResult.loginResult = LoginResultStatus.SUCCESS.status
    authLoginResult.code = code
    authLoginResult.rawData = rawData

    ThirdSDKAuthManager.onAuthResult(
        ThirdSDKAuthManager.AuthCode.SUCCESS,
        authLoginResult
    )

    // The result is reported before the activity finishes.
    if(this.activityCallback != null) {
        this.activityCallback!!.finish()
    }

}

fun handlerAuthCancel() {
        val authLoginResult = AuthLoginResult()
        authLoginResult.webJsName = this.webJsName
        authLoginResult.webJsMethodName = this.webJsMethodName
        authLoginResult.isBindAccount = this.isBindAccount
        authLoginResult.callbackFlag = this.callbackFlag
        authLoginResult.loginType = AuthPlatform.WECHAT.platformName
        authLoginResult.loginResult = LoginResultStatus.CANCEL.status
        authLoginResult.errorMessage = "用户取消授权"
        ThirdSDKAuthManager.onAuthResult(
            ThirdSDKAuthManager.AuthCode.CANCEL,
            authLoginResult
        )
        if(this.activityCallback != null) {
            this.activityCallback!!.finish()
        }
}

/**
 * This can run from init before any API exists, with errorMessage set to the given text.
 */
fun handlerAuthFail(errorMsg: String) {
    val authLoginResult = AuthLoginResult()
    authLoginResult.webJsName = this.webJsName
    authLoginResult.webJsMethodName = this.webJsMethodName
    authLoginResult.isBindAccount = this.isBindAccount
    authLoginResult.callbackFlag = this.callbackFlag
    authLoginResult.loginType = AuthPlatform.WECHAT.platformName
    authLoginResult.loginResult = LoginResultStatus.FAILURE.status
    authLoginResult.errorMessage = errorMsg
    ThirdSDKAuthManager.onAuthResult(
        ThirdSDKAuthManager.AuthCode.FAILURE,
        authLoginResult
    )
    if(this.activityCallback != null) {
        this.activityCallback!!.finish()
    }
}

/**
 * Nulling the field lets the next confirm create a fresh dialog.
 */
private fun dismissQrDialog() {
    qrDialog?.dismiss()
    qrDialog = null
}

}
