package com.belletec.sdk.base.share.interfaces

/**
 * Callbacks for a share's start and its success, cancellation or coded failure.
 */
interface IShareListener {
    fun onStart()
    fun onShareSuccess(message: String)
    fun onShareCancel()
    fun onShareFailure(code: Int, message: String)
}
