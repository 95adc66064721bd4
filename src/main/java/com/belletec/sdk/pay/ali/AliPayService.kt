/*
 * Sends payments through the Alipay SDK as one pay channel behind BasePurePayImpl. pay chooses the
 * sandbox or online environment for each order. It then runs PayTask.payV2 with the order's
 * prepayId on an IO coroutine and maps Alipay's resultStatus into a FunnyPayResult for the
 * callback. Product lookup and missing-order recovery return empty results, and consumePurchase
 * does nothing, so pay is the only path that starts a payment.
 */
package com.belletec.sdk.pay.ali

import android.app.Activity
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.core.pay.BasePurePayImpl
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyPayStatus
import com.belletec.sdk.core.pay.model.FunnyProductDetail
import com.belletec.sdk.pay.core.Constants
import com.belletec.sdk.pay.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AliPayService : BasePurePayImpl() {
    override fun init(activity: Activity, config: String): Boolean {
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
        Logger.logInfo("AliPayService=>init - config: $config")
        return true
    }

    /**
     * A new empty list on every read, so refreshMissingPurchases always reports nothing to
     * recover.
     */
    override val missingOrders: java.util.ArrayList<String>
        get() = arrayListOf()

    override fun refreshMissingPurchases(callback: (java.util.ArrayList<String>) -> Unit) {
        callback(missingOrders)
    }

    override fun fetchProductInfo(list: List<String>, productDetailsCallBack: (FunnyPayError?, List<FunnyProductDetail>) -> Unit) {
        Logger.logInfo("AliPayService=>fetchProductInfo - list: $list")
        // No error and no products, whatever ids are asked for.
        productDetailsCallBack.invoke(null, emptyList())

    }

    override fun pay(activity: Activity, order: FunnyIAPOrder, payInfo: FunnyPayInfo, callBack: (FunnyPayResult, FunnyIAPOrder) -> Unit) {
        super.pay(activity, order, payInfo, callBack)
        Logger.logInfo("AliPayService=>pay - payInfo - aliPayMethod: ${payInfo.aliPayMethod}")
        Logger.logInfo("AliPayService=>pay - payInfo: $payInfo")

        // Only the exact string "sandbox" selects the sandbox, and null or any other value means
        // online. The environment is set on every pay, so a sandbox order does not leave a later
        // order in sandbox.
        if ("sandbox" == payInfo.aliPayMethod) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        } else {
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
        }
        // payV2 blocks until the Alipay flow ends, so it runs off the main thread, and callBack is
        // invoked on that IO thread rather than the caller's.
        CoroutineScope(Dispatchers.IO).launch {
            payInfo.orderId
            val prepayId = payInfo.prepayId
            val alipay = PayTask(activity)
            val stringStringMap: MutableMap<String, String> = alipay.payV2(prepayId, true)
            val payResult = PayResult(stringStringMap)
            Logger.logInfo("AliPayService=>pay - payResult: $payResult")
            val resultStatus = payResult.resultStatus ?: ""
            // For example, "9000" gives SUCCESS with code 9000, "4000" gives FAILURE with code
            // 4000, and "6001" gives CANCEL with Constants.PAY_CANCEL.
            val funnyPayStatus = when (resultStatus) {
                "9000" -> FunnyPayStatus.SUCCESS
                "6001" -> FunnyPayStatus.CANCEL
                else -> FunnyPayStatus.FAILURE
            }
            // A missing or non-numeric status gives code -1 and FAILURE; a cancel reports the SDK's
            // cancel code, -2003, as every channel does.
            val code = if (funnyPayStatus == FunnyPayStatus.CANCEL) Constants.PAY_CANCEL else resultStatus.toIntOrNull() ?: -1
            // Both string fields carry the same JSON of resultStatus, result and memo.
            callBack.invoke(FunnyPayResult(code, funnyPayStatus, JSONTool.toJson(payResult), JSONTool.toJson(payResult)), order)
        }
    }


    /**
     * The body is empty, so callBack is never invoked for this channel.
     */
    override fun consumePurchase(purchaseToken: String, callBack: ((Int, String) -> Unit)) {
    }
}
