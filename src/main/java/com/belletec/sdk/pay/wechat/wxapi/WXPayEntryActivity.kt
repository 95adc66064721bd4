/*
 * Receives WeChat pay callbacks: on creation or on a new intent it hands the intent to the
 * registered WeChat pay service, which dispatches results back to onResp. Pay responses are
 * forwarded to that service, and the activity then finishes.
 */
package com.belletec.sdk.pay.wechat.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.belletec.sdk.core.pay.PayCoreManager
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.pay.core.utils.Logger
import com.belletec.sdk.pay.wechat.WeChatPayService
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var iPay: WeChatPayService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the manager returns none; every later call on iPay is then skipped.
        iPay = PayCoreManager.getPay(PaymentType.wechatPay) as WeChatPayService?
        iPay?.handleIntent(this, intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest delivery.
        setIntent(intent)
        iPay?.handleIntent(this, intent, this)
    }

    override fun onReq(req: BaseReq) {
        Logger.logInfo("WXPayEntryActivity=> onReq req=$req")
    }

    override fun onResp(resp: BaseResp) {
        // The flag is cleared for every response type, before the pay-type check.
        iPay?.setFlag(false)
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.logInfo("WXPayEntryActivity=>onPayFinish - onResp resp=$resp")
            Logger.logInfo("WXPayEntryActivity=>onPayFinish - onResp errCode=${resp.errCode}")
            iPay?.handlePayResult(resp)
            finish()
        }
    }
}
