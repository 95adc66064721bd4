package com.belletec.sdk.compliance

import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.model.login.RealNameCerType

/**
 * 提交实名后是否应当提示"需要重试"：当前状态为 FAILED 时成立。
 */
fun shouldNotifyRetryAfterCommit(result: RealNameCerResult?): Boolean =
    result?.nppaStatus == RealNameCerType.FAILED.type

/**
 * 是否从 WAITING 进入 SUCCESS。
 */
fun isWaitingToSuccess(previous: RealNameCerResult?, current: RealNameCerResult): Boolean =
    previous?.nppaStatus == RealNameCerType.WAITING.type && current.nppaStatus == RealNameCerType.SUCCESS.type
