/*
 * Holds the diagnostics settings. Every field has a default, so DiagnosticsConfig() enables
 * logging, leaves the global crash handler off, and keeps logs for 7 days.
 */
package com.belletec.sdk.core.diagnostics

data class DiagnosticsConfig(
    val enabled: Boolean = true,
    val enableGlobalCrashHandler: Boolean = false,
    val retentionDays: Int = DEFAULT_RETENTION_DAYS,
    val maxLogFileSizeBytes: Long = DEFAULT_MAX_LOG_FILE_SIZE_BYTES
) {
    companion object {
        const val DEFAULT_RETENTION_DAYS = 7
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes, which is 50 MiB.
         */
        const val DEFAULT_MAX_LOG_FILE_SIZE_BYTES = 50L * 1024L * 1024L
    }

    // 保留天数非正时回退到默认值。
    fun normalizedRetentionDays(): Int = if (retentionDays > 0) retentionDays else DEFAULT_RETENTION_DAYS
}
