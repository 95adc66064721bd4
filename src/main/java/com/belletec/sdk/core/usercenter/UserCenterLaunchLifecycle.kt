/*
 * Receives the opened, closed or failed-with-reason outcome of each user-center open request.
 */
package com.belletec.sdk.core.usercenter

/**
 * Lifecycle callbacks for account-center launch attempts.
 */
interface UserCenterLaunchLifecycle {
    fun onOpened()
    fun onClosed()
    fun onOpenFailed(reason: String)
}
