/*
 * TipsDialog uses this to report cancel or back with onCancel, and OK with onConfirm.
 */
package com.belletec.sdk.wechat.interfaces

internal interface ITipsDialogCallback {

    fun onCancel()

    fun onConfirm()
}
