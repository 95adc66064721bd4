/*
 * Drops an order that HandleSaveOrderManager kept, once its payment has failed.
 */
package com.belletec.sdk.core.pay

import android.content.Context
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder

object HandelRemoveSaveOrderManager {
    fun removeSaveOrder(order: FunnyIAPOrder) {
        GlobalManager.activity.getSharedPreferences(HandleSaveOrderManager.PREFS_NAME, Context.MODE_PRIVATE)
            .edit().remove(order.orderId).apply()
    }
}
