/*
 * Keeps the payment callback that pay records, and builds FunnyPayResult objects for it.
 * Subclasses report through invokePayCallback, which reaches a callback only if pay ran first.
 * postMissPurchaseList forwards a JSON string to FunnyUnityListenerManager.
 */
package com.belletec.sdk.pay.core.impl

import android.app.Activity
import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.pay.core.interfaces.IPay
import com.belletec.sdk.pay.core.model.FunnyPayInfo
import com.belletec.sdk.pay.core.model.FunnyPayResult
import com.belletec.sdk.pay.core.model.FunnyPayResultInfo
import com.belletec.sdk.pay.core.model.FunnyPayStatus

abstract class BasePurePayImpl : IPay {
    /**
     * Null until pay runs; it is never cleared after an invoke, so later results reach the same
     * callback.
     */
    private var mPayCallBack: ((FunnyPayResult) -> Unit)? = null

    protected fun postMissPurchaseList(json: String) {
        FunnyUnityListenerManager.postMissPurchaseList(json)
    }

    override fun pay(activity: Activity, payInfo: FunnyPayInfo, callBack: (FunnyPayResult) -> Unit) {
        mPayCallBack = callBack
    }

    /**
     * Called with no arguments, it reports code -1, FAILURE, empty strings and null info. For
     * example, CANCEL with responseCode 0 reaches the callback as -2003.
     */
    protected fun invokePayCallback(
        responseCode: Int = -1,
        status: FunnyPayStatus = FunnyPayStatus.FAILURE,
        response: String = "",
        errorMessage: String = "",
        funnyPayResultInfo: FunnyPayResultInfo? = null
    ) {
        var rCode = responseCode
        //当返回用户取消时，Code变为-2003
        if (status == FunnyPayStatus.CANCEL) {
            rCode = -2003
        }
        if (mPayCallBack != null) {
            mPayCallBack?.invoke(FunnyPayResult(rCode, status, response, errorMessage, funnyPayResultInfo))
        }
    }

}
