/*
 * Runs WeChat login, optionally after a prompt that asks whether to sync a mini-game account.
 * start either goes straight to startWeChatLogin or shows the sync prompt, where the user can
 * continue the login, open the mini-game, or cancel. LoginOpenModeSelector decides whether that
 * prompt is an activity-backed dialog or a window. startWeChatLogin first registers a ticket
 * handler that fetches a scan ticket, signs it with SHA-1 and passes QR parameters to
 * WeChatAuthDelegateManager. It then starts WeChat auth through ThirdSDKAuthManager, and the auth
 * result flows into the base class's handleLoginResult.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.login.LoginOpenModeSelector
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.manager.login.WeChatAuthDelegateManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.unity.MiniGameModel
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.model.auth.QrCodeParams
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.login.dialog.FunnyMiniGameSyncDialog
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.request.GetWeChatScanTicketRequest
import com.belletec.sdk.login.thirdparty.request.PlatformLoginRequest
import com.belletec.sdk.login.ui.MiniGameSyncWindow

import java.security.MessageDigest
import java.util.UUID

/**
 * 微信登录处理类
 * 支持普通微信登录和带同步小游戏账号的微信登录
 *
 * @param needSync 是否需要同步小游戏账号
 */
class WeChatAuth(private val needSync: Boolean) : BaseAuth() {

    companion object {
        private const val TAG = "WeChatAuth"

        /**
         * Volatile, so a Bundle stored from one thread is visible to another. The ACTIVITY branch
         * of start reads and clears it, so a stored state reaches only one dialog launch.
         */
        @Volatile
        var pendingRestoredSyncDialogState: Bundle? = null
    }

    override fun start(
        activity: Activity,
        params: HashMap<String, Any>,
        listener: IThirdPartyResult
    ) {
        if (needSync) {
            val extraWeChat = params["extra_wechat"]
            // If extra_wechat is missing or is not a HashMap, an empty map is used instead. The
            // map is round-tripped through JSON to build a MiniGameModel.
            val safeHashMap = extraWeChat as? HashMap<String, Any?> ?: hashMapOf()
            val jsonString = JSONTool.toJson(safeHashMap)
            val miniGameModel = JSONTool.fromJson(jsonString, MiniGameModel::class.java)
            // When the model can't be built, the prompt shows the app name instead.
            val miniGameName = miniGameModel?.name ?: GlobalManager.getAppName()

            val dialogListener = object : FunnyMiniGameSyncDialog.IOnClickListener {
                override fun onCreateNew() {
                    // 继续微信登录，默认创建新账号
                    startWeChatLogin(activity, listener)
                }

                override fun onBindExist() {
                }

                // Returns false without opening anything when the model is null or its originalId
                // is empty. Otherwise the result of openWeChatMiniGame is returned to the prompt.
                override fun onGoMiniGameLogin(): Boolean {
                    val safeConfig = miniGameModel
                    if (safeConfig == null) {
                        Logger.logWarn("OpenWeChatMiniGame - config is null or empty", TAG)
                        return false
                    }
                    if (safeConfig.originalId.isEmpty()) {
                        Logger.logWarn("OpenWeChatMiniGame - identifier is empty", TAG)
                        return false
                    }
                    return GlobalManager.openWeChatMiniGame(activity, safeConfig)
                }

                // Returning from the mini-game resumes the same WeChat login path as creating a
                // new account.
                override fun onMiniGameContinue() {
                    startWeChatLogin(activity, listener)
                }

                override fun onCancel() {
                    listener.onCancel()
                }
            }

            val openMode = LoginOpenModeSelector.resolve(null)
            when (openMode) {
                LoginOpenMode.ACTIVITY -> {
                    // The state is copied to a local and the shared field cleared before the
                    // dialog starts, so a later start call won't reuse the same saved state.
                    val restoredState = pendingRestoredSyncDialogState
                    if (restoredState != null) {
                        pendingRestoredSyncDialogState = null
                    }
                    // The cast requires the caller's activity to be an AppCompatActivity. Any
                    // other Activity throws ClassCastException here.
                    FunnyMiniGameSyncDialog.start(
                        activity as AppCompatActivity,
                        miniGameName,
                        dialogListener,
                        restoredState
                    )
                }
                LoginOpenMode.DIALOG -> {
                    // Each window callback forwards to dialogListener, so both open modes behave
                    // identically.
                    MiniGameSyncWindow.show(
                        activity,
                        miniGameName,
                        object : MiniGameSyncWindow.Listener {
                            override fun onCreateNew() {
                                dialogListener.onCreateNew()
                            }

                            override fun onBindExist() {
                                dialogListener.onBindExist()
                            }

                            override fun onGoMiniGameLogin(): Boolean {
                                return dialogListener.onGoMiniGameLogin()
                            }

                            override fun onMiniGameContinue() {
                                dialogListener.onMiniGameContinue()
                            }

                            override fun onCancel() {
                                dialogListener.onCancel()
                            }
                        }
                    )
                }
                else -> {}
            }
        } else {
            startWeChatLogin(activity, listener)
        }
    }

    private fun startWeChatLogin(activity: Activity, listener: IThirdPartyResult) {
        // The handler is registered before startAuth is called. It receives an appId and always
        // ends in startQrCodeAuth, with signed params on success or null on failure.
        WeChatAuthDelegateManager.setupTicketEvent { appId ->
            Logger.logInfo("开始请求微信扫码票据", TAG)
            val request = GetWeChatScanTicketRequest()
            val requestListener = object : IHttpListener {
                override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                    Logger.logWarn(serviceError.toString(), TAG)
                    // A failed ticket request still calls startQrCodeAuth, passing null instead of
                    // parameters.
                    WeChatAuthDelegateManager.startQrCodeAuth(null)
                }

                override fun onSuccess(
                    code: Int,
                    response: String,
                    headers: HashMap<String, Any>
                ) {
                    Logger.logInfo("获取微信票据成功")
                    val result: HashMap<String, Any> = JSONTool.jsonToMapAny(response)
                    // A missing ticket key makes toString on the null value produce the text
                    // "null", which is then signed as-is.
                    val ticket = result["ticket"].toString()

                    // 生成随机字符串（去掉横线）
                    val nonceStr = UUID.randomUUID().toString().replace(oldValue = "-", newValue = "")

                    // 生成时间基戳（秒）
                    val timestampEpochSeconds = (System.currentTimeMillis() / 1000).toString()

                    // 构造签名字符串
                    val signSourceParams =
                        "appid=${appId}&noncestr=${nonceStr}&sdk_ticket=${ticket}&timestamp=${timestampEpochSeconds}"
                    // The keys appear in alphabetical order: appid, noncestr, sdk_ticket,
                    // timestamp. The nonce is a UUID's 36 characters minus its 4 hyphens, giving
                    // 32 hex characters. The timestamp is milliseconds divided by 1000, so
                    // 1234567890 ms becomes "1234567".
                    val digest = MessageDigest.getInstance("SHA-1")
                    val signValue = digest.digest(signSourceParams.toByteArray())
                        .joinToString(separator = "") {
                            // %02x turns each digest byte into two lowercase hex digits, including
                            // negative bytes such as 0xAB becoming "ab". The 20-byte SHA-1 result
                            // therefore yields a 40-character signature.
                            String.format("%02x", it)
                        }
                    Logger.logInfo("获取微信票据成功 - 签名结果：$signValue")

                    // 构造扫码票据结果
                    val qrCodeParams = QrCodeParams(
                        appId,
                        "snsapi_userinfo",
                        nonceStr,
                        timestampEpochSeconds,
                        signValue,
                        "0",
                        "微信签名成功"
                    )
                    // The QrCodeParams carry the same appId, nonce and timestamp that were signed,
                    // so they must stay in step with signSourceParams.
                    WeChatAuthDelegateManager.startQrCodeAuth(qrCodeParams)
                }
            }
            RequestHttpManager.request(request, requestListener)
        }
        // The auth result, whatever its status, is handed to handleLoginResult along with a login
        // request for /account/login_by_wechat. The request carries the code converted with
        // toString, so a null code is sent as the text "null".
        ThirdSDKAuthManager.startAuth(activity, AuthPlatform.WECHAT,
            callback = object : IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    // 使用基类的通用处理方法，传入 PlatformLoginRequest
                    handleLoginResult(
                        status,
                        authLoginResult,
                        PlatformLoginRequest(
                            "/account/login_by_wechat",
                            hashMapOf("code" to authLoginResult.code.toString())
                        ),
                        listener
                    )
                }
            })
    }

}
