/*
 * The fixed result that WeChatPayFlow.onHostResumed emits when no WeChat response has arrived.
 */
package com.belletec.sdk.pay.wechat

import com.belletec.sdk.core.pay.model.FunnyPayStatus

internal object WeChatResumeFallback {

    const val CODE: Int = -2008

    const val MESSAGE: String = "wechat pay result uncertain, pending server verification"

    val STATUS: FunnyPayStatus = FunnyPayStatus.PENDING_VERIFY
}
