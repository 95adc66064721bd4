/*
 * Keeps each order the server created, as JSON under its order id, in the SDK's order preferences,
 * so an order whose payment never ended can still be found after a restart.
 */
package com.belletec.sdk.core.pay

import android.content.Context
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.utils.JSONTool

object HandleSaveOrderManager {
    internal const val PREFS_NAME = "com.belletec.funnysdk.pay.orders"

    fun preserveOrder(order: FunnyIAPOrder) {
        if (order.orderId.isEmpty()) return
        GlobalManager.activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(order.orderId, JSONTool.toJson(order)).apply()
    }
}
