/*
 * Declares the payment operations: init with a config string that returns success, pay with a
 * result callback, product detail lookup by a list of IDs, listing missing orders, and consuming a
 * purchase token with an Int and String callback.
 */
package com.belletec.sdk.pay.core.interfaces

import android.app.Activity
import com.belletec.sdk.pay.core.model.FunnyPayError
import com.belletec.sdk.pay.core.model.FunnyPayInfo
import com.belletec.sdk.pay.core.model.FunnyPayResult
import com.belletec.sdk.pay.core.model.FunnyProductDetail

interface IPay {

    fun init(activity: Activity, config: String): Boolean

    fun pay(activity: Activity, payInfo: FunnyPayInfo, callBack: (FunnyPayResult) -> Unit)

    fun fetchProductInfo(list: List<String>, productDetailsCallBack: (FunnyPayError, List<FunnyProductDetail>) -> Unit)

    fun getMissingOrders(): ArrayList<String>

    fun consumePurchase(purchaseToken: String, callBack: (Int, String) -> Unit)
}
