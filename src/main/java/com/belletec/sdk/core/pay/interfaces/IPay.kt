/*
 * A payment channel as PayCoreManager drives it: the fuller form of pay.core.interfaces.IPay, with
 * the order carried through pay and the missing Google purchases refreshed on request.
 */
package com.belletec.sdk.core.pay.interfaces

import android.app.Activity
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyProductDetail

interface IPay {

    fun init(activity: Activity, config: String): Boolean

    /**
     * The result and its order come back through callBack rather than as a return value.
     */
    fun pay(
        activity: Activity,
        order: FunnyIAPOrder,
        payInfo: FunnyPayInfo,
        callBack: (funnyPayResult: FunnyPayResult, funnyOrder: FunnyIAPOrder) -> Unit
    )

    fun fetchProductInfo(
        list: List<String>,
        productDetailsCallBack: (FunnyPayError?, List<FunnyProductDetail>) -> Unit
    )

    val missingOrders: ArrayList<String>

    fun refreshMissingPurchases(callback: (ArrayList<String>) -> Unit)

    fun consumePurchase(purchaseToken: String, callBack: (Int, String) -> Unit)
}
