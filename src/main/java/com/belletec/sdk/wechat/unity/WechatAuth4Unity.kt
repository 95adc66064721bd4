/*
 * Deserializes the JSON payload into QrCodeParams and passes it straight to
 * WeChatAuthManager.startQrCodeAuth, so the string's fields must match that class's shape.
 */
package com.belletec.sdk.wechat.unity

import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.wechat.WeChatAuthManager
import com.belletec.sdk.core.model.auth.QrCodeParams

object WechatAuth4Unity {
    private const val TAG = "WechatAuth4Unity"

    fun ContinueAuthorizeProcess(dataJson: String) {
        Logger.logDebug("ContinueAuthorizeProcess: $dataJson", TAG)
        val qrCodeParams = JSONTool.fromJson(dataJson, QrCodeParams::class.java)
        WeChatAuthManager.startQrCodeAuth(qrCodeParams)
    }
}
