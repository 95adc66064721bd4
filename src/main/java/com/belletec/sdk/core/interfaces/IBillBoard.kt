/*
 * Billboard contract that BillBoardDelegateManager forwards to: opening, fetching data through
 * HttpCallback, and per-id read flags.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import com.belletec.sdk.network.HttpCallback

interface IBillBoard {
    fun openBillBoard(activity: Activity, data: String)
    fun getBillBoardData(callback: HttpCallback)
    fun isRead(id: String): Boolean
    fun markIsRead(id: String, isRead: Boolean)
}
