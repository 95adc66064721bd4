/*
 * WeChat Pay as a channel of PayCoreManager, written from its callers: WechatPayInitModuleTask
 * registers one instance under PaymentType.wechatPay, PayManager creates it by its class name, and
 * WXPayEntryActivity hands it WeChat's answer (handleIntent, setFlag, handlePayResult). pay sends
 * the server's prepay order to the WeChat app as a PayReq; the PayResp comes back through
 * WXPayEntryActivity and is mapped by WeChatPayRespMapper. WeChatPayFlow tracks the request: when
 * the game comes back to the front with no answer, it reports the uncertain result that
 * PayBridgeManager settles with the server. WeChat has no product catalogue or missing purchases,
 * so those calls answer empty.
 */
package com.belletec.sdk.pay.wechat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.belletec.sdk.core.pay.BasePurePayImpl
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyProductDetail
import com.belletec.sdk.core.pay.model.WechatParam
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ParcelManifestUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatPayService : BasePurePayImpl() {

    private companion object {
        const val META_DATA_WX_APP_ID = "com.belletec.funnysdk.WeChatAppId"
    }

    private var api: IWXAPI? = null

    /** The game's activity that sent the last request; its return to the front without an answer is the fallback. */
    private var payActivity: Activity? = null

    private val flow = WeChatPayFlow { code, status, response, msg ->
        invokePayCallback(code, status, response, msg)
    }

    private val resumeWatcher = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            flow.onHostResumed(activity === payActivity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            if (activity === payActivity) {
                payActivity = null
                activity.application.unregisterActivityLifecycleCallbacks(this)
            }
        }
    }

    override fun init(activity: Activity, config: String): Boolean {
        Logger.logInfo("WeChatPayService=>init - config: $config")
        return true
    }

    override val missingOrders: ArrayList<String>
        get() = arrayListOf()

    override fun refreshMissingPurchases(callback: (ArrayList<String>) -> Unit) {
        callback(missingOrders)
    }

    override fun fetchProductInfo(list: List<String>, productDetailsCallBack: (FunnyPayError?, List<FunnyProductDetail>) -> Unit) {
        Logger.logInfo("WeChatPayService=>fetchProductInfo - list: $list")
        productDetailsCallBack.invoke(null, emptyList())
    }

    override fun consumePurchase(purchaseToken: String, callBack: (Int, String) -> Unit) {
    }

    override fun pay(activity: Activity, order: FunnyIAPOrder, payInfo: FunnyPayInfo, callBack: (FunnyPayResult, FunnyIAPOrder) -> Unit) {
        super.pay(activity, order, payInfo, callBack)
        Logger.logInfo("WeChatPayService=>pay - payInfo: $payInfo")
        val wxApi = api(activity)
        if (wxApi == null) {
            flow.abortWithFailure("wechat app id is missing")
            return
        }
        if (!wxApi.isWXAppInstalled) {
            Logger.logWarn("WeChatPayService=>pay - wechat is not installed")
            flow.abortWithFailure("wechat is not installed")
            return
        }
        val param = payInfo.wechatParam ?: payInfo.extendWechat ?: WechatParam()
        val req = PayReq()
        req.appId = ParcelManifestUtil.getApplicationMetaData(activity, META_DATA_WX_APP_ID)
        req.partnerId = param.partnerId
        req.prepayId = payInfo.prepayId
        req.nonceStr = param.nonceStr
        req.timeStamp = param.timestamp
        req.packageValue = param.packageName
        req.sign = param.sign
        payActivity = activity
        activity.application.unregisterActivityLifecycleCallbacks(resumeWatcher)
        activity.application.registerActivityLifecycleCallbacks(resumeWatcher)
        setFlag(true)
        if (!wxApi.sendReq(req)) {
            flow.abortWithFailure("wechat pay request not sent")
        }
    }

    /** WXPayEntryActivity: lets WeChat's SDK read the answer in the intent and call the handler. */
    fun handleIntent(activity: Activity, intent: Intent, handler: IWXAPIEventHandler) {
        api(activity)?.handleIntent(intent, handler)
    }

    /** true while a request waits for WeChat; false once an answer came. */
    fun setFlag(paying: Boolean) {
        if (paying) flow.onPayStarted() else flow.onChannelResponse()
    }

    /** WeChat's answer to the pay request. */
    fun handlePayResult(resp: BaseResp) {
        val mapped = WeChatPayRespMapper.map(resp.errCode, resp.errStr, JSONTool.toJson(resp))
        Logger.logInfo("WeChatPayService=>handlePayResult - errCode: ${resp.errCode}, status: ${mapped.status}")
        invokePayCallback(mapped.code, mapped.status, mapped.response, mapped.errorMessage)
    }

    /** The API for the manifest's WeChat app id, made and registered once; null without an app id. */
    private fun api(activity: Activity): IWXAPI? {
        api?.let { return it }
        val wxAppId = ParcelManifestUtil.getApplicationMetaData(activity, META_DATA_WX_APP_ID)
        if (wxAppId.isEmpty()) return null
        return WXAPIFactory.createWXAPI(activity, wxAppId, true).also {
            it.registerApp(wxAppId)
            api = it
        }
    }
}
