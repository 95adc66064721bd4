/*
 * Singleton holding one IBillBoard; a later register replaces it. Every call forwards to it. With
 * none registered, the calls do nothing and isRead returns false. It is separate from
 * BaseEngineManager's billboard methods, which go through INativeCallback.
 */
package com.belletec.sdk.core.manager

import android.app.Activity

import com.belletec.sdk.core.interfaces.IBillBoard
import com.belletec.sdk.network.HttpCallback

object BillBoardDelegateManager {
    private var billboard: IBillBoard? = null

    fun register(iBillBoard: IBillBoard) {
        billboard = iBillBoard
    }

    fun openBillBoard(activity: Activity, data: String) {
        billboard?.openBillBoard(activity, data)
    }

    fun getBillBoardData(callback: HttpCallback) {
        billboard?.getBillBoardData(callback)
    }

    fun isRead(id: String): Boolean {
        return billboard?.isRead(id) ?: false
    }

    fun markIsRead(id: String, isRead: Boolean) {
        billboard?.markIsRead(id, isRead)
    }

}
