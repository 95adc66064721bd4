package com.belletec.sdk.douyin.service

import com.bytedance.sdk.open.aweme.core.OpenLogService
import com.belletec.sdk.base.utils.Logger

/**
 * The Douyin SDK's log, written through the SDK's Logger with the Douyin SDK's tags.
 */
class OpenLogServiceImpl : OpenLogService {

    override fun i(tag: String, msg: String) {
        Logger.logInfo(msg, tag)
    }

    override fun w(tag: String, msg: String) {
        Logger.logWarn(msg, tag)
    }

    override fun e(tag: String, msg: String) {
        Logger.logError(msg, tag)
    }
}
