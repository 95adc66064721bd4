/*
 * Forwards WeChat QR-code authorization calls to a single registered IWeChatAuthDelegate, which
 * register replaces. setupTicketEvent and startQrCodeAuth log a warning when no delegate is
 * registered, while clearTicketEvent does nothing.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.interfaces.IWeChatAuthDelegate
import com.belletec.sdk.core.model.auth.QrCodeParams
import com.belletec.sdk.core.utils.Logger

object WeChatAuthDelegateManager {
    private const val TAG = "WeChatAuthDelegateManager"

    private var weChatAuthDelegate: IWeChatAuthDelegate? = null

    fun register(delegate: IWeChatAuthDelegate) {
        weChatAuthDelegate = delegate
    }

    /**
     * The event is handed to the delegate. With no delegate it is dropped, and nothing will ever
     * invoke it.
     */
    fun setupTicketEvent(event: (String) -> Unit) {
        weChatAuthDelegate?.setupTicketEvent(event)
            ?: Logger.logWarn("${TAG}=>setupTicketEvent - wechat auth delegate is not registered")
    }

    fun clearTicketEvent() {
        weChatAuthDelegate?.clearTicketEvent()
    }

    fun startQrCodeAuth(params: QrCodeParams?) {
        weChatAuthDelegate?.startQrCodeAuth(params)
            ?: Logger.logWarn("${TAG}=>startQrCodeAuth - wechat auth delegate is not registered")
    }
}
