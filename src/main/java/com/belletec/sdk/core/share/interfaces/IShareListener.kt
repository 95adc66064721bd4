/*
 * Callbacks reporting a share's start, then its cancel, failure or success.
 */
package com.belletec.sdk.core.share.interfaces

interface IShareListener {
    fun onShareCancel()

    fun onShareFailure(code: Int, message: String)

    fun onShareSuccess(message: String)

    fun onStart()
}
