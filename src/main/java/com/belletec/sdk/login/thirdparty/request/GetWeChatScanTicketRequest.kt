/*
 * Describes a version v3 GET request to the WeChat scan ticket path, with the app ID flag turned
 * on.
 */
package com.belletec.sdk.login.thirdparty.request

import com.belletec.sdk.core.network.RequestBuilder

class GetWeChatScanTicketRequest : RequestBuilder() {
    override fun method(): String {
        return "get"
    }

    override fun path(): String {
        return "/account/wechat_scan_ticket"
    }

    override fun version(): String = "v3"

    override fun isUseAppID(): Boolean = true
}
