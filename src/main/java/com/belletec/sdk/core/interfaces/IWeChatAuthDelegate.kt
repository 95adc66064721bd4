/*
 * Starts QR-code WeChat auth, and registers or clears a callback that receives tickets.
 */
package com.belletec.sdk.core.interfaces

import com.belletec.sdk.core.model.auth.QrCodeParams

interface IWeChatAuthDelegate {
    fun startQrCodeAuth(params: QrCodeParams?)

    fun setupTicketEvent(event: (ticket: String) -> Unit)
    fun clearTicketEvent()
}
