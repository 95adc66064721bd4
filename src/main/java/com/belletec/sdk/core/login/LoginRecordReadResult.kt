package com.belletec.sdk.core.login

import com.belletec.sdk.core.model.LoginRecord

/**
 * 本地登录记录读取结果。
 */
sealed interface LoginRecordReadResult {

    /** 本地文件不存在。 */
    object NotFound : LoginRecordReadResult

    /** 完整读取成功；truncatedByCount 表示记录条数是否被截断。 */
    data class Success(
        val records: List<LoginRecord>,
        val consumedBytes: Long,
        val truncatedByCount: Boolean,
    ) : LoginRecordReadResult

    /**
     * 只读取到部分有效记录。
     * records 是有效前缀；consumedBytes 是已读取的字节长度。
     */
    data class Recovered(
        val records: List<LoginRecord>,
        val consumedBytes: Long,
        val reason: RecoveryReason,
    ) : LoginRecordReadResult

    /** 读取异常。 */
    data class Failed(val cause: Throwable) : LoginRecordReadResult
}
