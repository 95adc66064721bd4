/*
 * Receives results from the WeChat SDK. Every intent the activity gets is handed to the manager's
 * WeChat API, which calls back onResp. onResp clears the shared WeChatAuthManager.resumeFlag,
 * routes the result to the manager's success, cancel or fail handler, and then finishes the
 * activity.
 */
package com.belletec.sdk.wechat.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.wechat.WeChatAuthManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getWXApi may return null; in that case the intent is dropped and no onResp callback
        // follows.
        WeChatAuthManager.getWXApi()?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        WeChatAuthManager.getWXApi()?.handleIntent(intent, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WeChatAuthManager.getWXApi()?.handleIntent(data, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A false flag on resume is treated as the user coming back without a result, so cancel is
        // reported and the activity closes.
        if (!WeChatAuthManager.resumeFlag) {
            WeChatAuthManager.handlerAuthCancel()
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        Logger.logInfo("WXEntryActivity=>onResp baseResp:$baseResp")
        // The flag is cleared before dispatch, so onResume will later see it as false.
        WeChatAuthManager.resumeFlag = false
        when (baseResp.type) {
            ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM -> {
                // Mini-program launch responses are only logged, and no manager handler is called
                // for them.
                val launchMiniProResp = (baseResp as WXLaunchMiniProgram.Resp)
                val extraData = launchMiniProResp.extMsg
                Logger.logInfo("WXEntryActivity=>onResp launchMiniProResp - extraData:$extraData")
            }

            else -> when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {

                    when (baseResp.errCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            val gson = Gson()
                            // The cast assumes every successful response that is not a
                            // mini-program launch is a SendAuth.Resp. The whole response is also
                            // serialized to JSON and passed along with the code.
                            val resp = baseResp as SendAuth.Resp
                            val code = resp.code
                            val json = gson.toJson(resp)
                            WeChatAuthManager.handlerAuthSuccess(code, json)
                        }

                        BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            WeChatAuthManager.handlerAuthCancel()
                        }
                    }
                }

                else -> {
                    var errStr = baseResp.errStr
                    // Null or empty error text is replaced with a fixed fallback message, so
                    // handlerAuthFail always receives a non-empty string.
                    if (errStr.isNullOrEmpty()) {
                        errStr = "未知错误"
                    }
                    WeChatAuthManager.handlerAuthFail(errStr)
                }
            }
        }
        // This runs for every response type and closes the activity once the result has been
        // dispatched.
        finish()
    }
}
