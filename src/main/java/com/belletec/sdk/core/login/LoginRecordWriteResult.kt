package com.belletec.sdk.core.login

/**
 * 本地登录记录写入结果。
 */
sealed interface LoginRecordWriteResult {

    /** 完整写入。 */
    data class Success(val writtenBytes: Int) : LoginRecordWriteResult

    /** 写入内容超过允许的最大字节数。 */
    data class TooLarge(
        val attemptedBytes: Int,
        val maxBytes: Int,
    ) : LoginRecordWriteResult

    /** 写入失败，内存视图可能领先磁盘。 */
    data class Failed(val cause: Throwable) : LoginRecordWriteResult
}
