/*
 * Declares the payment operations the Godot bridge uses: fetching product details, paying for an
 * order through a listener, and reading or refreshing the list of missing orders.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyProductDetail

internal interface PaymentGateway {
    fun fetchProducts(ids: List<String>, callback: (FunnyPayError?, List<FunnyProductDetail>?) -> Unit)
    fun pay(activity: Activity?, order: FunnyIAPOrder, listener: IPayListener)
    /**
     * Returns its list directly, whereas refreshMissingOrders delivers its list through the
     * callback.
     */
    fun missingOrderSnapshot(): ArrayList<String>
    fun refreshMissingOrders(callback: (ArrayList<String>) -> Unit)
}
