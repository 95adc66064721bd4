/*
 * Base for payment implementations. pay records the caller's callback and order, and subclasses
 * later report an outcome through invokePayCallback, which sends a FunnyPayResult to that stored
 * callback.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.pay.interfaces.IPay
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.model.FunnyPayStatus
import com.belletec.sdk.core.pay.observer.PayObservable

/**
 * <p>
 *     支付能力实现类基类
 * </p>
 * <br>
 *
 */
abstract class BasePurePayImpl : IPay {

    // 支付回调
    private var mPayCallBack: ((FunnyPayResult, FunnyIAPOrder) -> Unit)? = null

    // 支付回调订单
    private var mPayOrder: FunnyIAPOrder? = null

    /**
     * 补单成功相关消息广播
     */
    protected fun postMissPurchaseList(payInfoList: List<FunnyPayResultInfo>) {
        PayObservable.notifyOnMissOrderCheckSuccess(payInfoList)
    }

    /**
     * This only stores state and starts nothing. An override must still reach this body, for
     * example through super.pay, or later invokePayCallback calls find no callback. A second call
     * overwrites the first call's callback and order.
     */
    override fun pay(
        activity: Activity,
        order: FunnyIAPOrder,
        payInfo: FunnyPayInfo,
        callBack: (funnyPayResult: FunnyPayResult, funnyOrder: FunnyIAPOrder) -> Unit
    ) {
        mPayCallBack = callBack
        mPayOrder = order
    }

    /**
     * 封装好的支付响应回调方法，取消时返回码固定为 -2003
     */
    protected fun invokePayCallback(
        responseCode: Int = -1,
        status: FunnyPayStatus = FunnyPayStatus.FAILURE,
        response: String = "",
        errorMessage: String = "",
        funnyPayResultInfo: FunnyPayResultInfo? = null,
        order: FunnyIAPOrder? = null
    ) {
        // A CANCEL status always reports -2003, whatever responseCode was passed.
        val realResponseCode = if (status == FunnyPayStatus.CANCEL) -2003 else responseCode
        // An explicit order wins over the stored one; with neither, the result is dropped
        // silently.
        val payOrder = order ?: mPayOrder ?: return
        mPayCallBack?.invoke(
            FunnyPayResult(realResponseCode, status, response, errorMessage, funnyPayResultInfo),
            payOrder
        )
    }
}
