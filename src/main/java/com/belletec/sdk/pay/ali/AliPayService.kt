package com.belletec.sdk.pay.ali

import android.app.Activity
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.pay.core.impl.BasePurePayImpl
import com.belletec.sdk.pay.core.model.FunnyPayError
import com.belletec.sdk.pay.core.model.FunnyPayInfo
import com.belletec.sdk.pay.core.model.FunnyPayResult
import com.belletec.sdk.pay.core.model.FunnyPayStatus
import com.belletec.sdk.pay.core.model.FunnyProductDetail
import com.belletec.sdk.pay.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AliPayService : BasePurePayImpl() {
    override fun init(activity: Activity, config: String): Boolean {
        // The environment setting applies to the whole process; pay resets it on every call.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
        Logger.logInfo("AliPayService=>init - config: $config")
        return true
    }

    override fun getMissingOrders(): java.util.ArrayList<String> {
        return arrayListOf()
    }

    override fun fetchProductInfo(list: List<String>, productDetailsCallBack: ((FunnyPayError?, List<FunnyProductDetail>) -> Unit)?) {
        Logger.logInfo("AliPayService=>fetchProductInfo - list: $list")
        // Reports no error with an empty list, so callers cannot tell this apart from unknown
        // product ids.
        productDetailsCallBack?.invoke(null, emptyList())

    }

    override fun pay(activity: Activity, payInfo: FunnyPayInfo, callBack: (FunnyPayResult) -> Unit) {
        super.pay(activity, payInfo, callBack)
        Logger.logInfo("AliPayService=>pay - payInfo - aliPayMethod: ${payInfo.aliPayMethod}")
        Logger.logInfo("AliPayService=>pay - payInfo: $payInfo")

        // Sandbox is chosen only for the exact string "sandbox"; anything else, including null,
        // uses online.
        if ("sandbox" == payInfo.aliPayMethod) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
        } else {
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
        }
        // payV2 blocks until the payment UI finishes, so it runs off the main thread; callBack
        // therefore fires on an IO thread.
        CoroutineScope(Dispatchers.IO).launch {
            payInfo.orderId
            val prepayId = payInfo.prepayId
            val alipay = PayTask(activity)
            val stringStringMap: MutableMap<String, String> = alipay.payV2(prepayId, true)
            val payResult = PayResult(stringStringMap)
            Logger.logInfo("AliPayService=>pay - payResult: $payResult")
            val resultStatus = payResult.resultStatus ?: ""
            val funnyPayStatus = when (resultStatus) {
                "9000" -> FunnyPayStatus.SUCCESS
                "6001" -> FunnyPayStatus.CANCEL
                else -> FunnyPayStatus.FAILURE
            }
            // A missing or non-numeric status gives code -1 and FAILURE.
            callBack.invoke(FunnyPayResult(resultStatus.toIntOrNull() ?: -1, funnyPayStatus, JSONTool.toJson(payResult), JSONTool.toJson(payResult)))
        }
    }


    override fun consumePurchase(purchaseToken: String, callBack: ((Int, String) -> Unit)) {
    }
}
