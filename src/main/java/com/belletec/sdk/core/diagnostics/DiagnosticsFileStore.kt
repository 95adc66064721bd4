/*
 * Writes diagnostics under rootDir: daily text logs in logs, one report per crash in crashes, and
 * age-based deletion across logs, crashes and exports. appendLog picks the current file through
 * resolveLogFile, seeds any new file with the headerProvider text, and appends one redacted line
 * plus an optional stack trace. writeCrash writes a standalone report and then records the crash
 * in the log through appendLog. The public mutators synchronize on the instance, which also
 * serialises use of the shared SimpleDateFormat fields. The nested appendLog call works because
 * the monitor is reentrant.
 */
package com.belletec.sdk.core.diagnostics

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class DiagnosticsFileStore(
    private val rootDir: File,
    private val headerProvider: () -> String,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val crashFileFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    fun appendLog(
        level: String,
        tag: String,
        message: String,
        throwable: Throwable?,
        config: DiagnosticsConfig
    ) {
        val logFile = resolveLogFile(config)
        // The header is written only when a file is created, so every numbered segment also starts
        // with its own header.
        if (!logFile.exists()) {
            logFile.parentFile?.mkdirs()
            logFile.writeText(headerProvider())
        }

        // Only the message is redacted; the tag, the thread name and the stack trace are written
        // as given.
        val safeMessage = DiagnosticsRedactor.redact(message)
        val line = buildString {
            append("[${timeFormat.format(Date(clock()))}]")
            append("[$level]")
            append("[$tag]")
            append("[${Thread.currentThread().name}] ")
            append(safeMessage)
            append('\n')
            throwable?.let {
                append(it.stackTraceToString())
                append('\n')
            }
        }
        logFile.appendText(line)
    }

    @Synchronized
    fun writeCrash(
        threadName: String,
        throwable: Throwable,
        globalHandlerEnabled: Boolean,
        config: DiagnosticsConfig
    ): File {
        val crashDir = File(rootDir, "crashes").apply { mkdirs() }
        // Two crashes within the same second map to one name, and writeText replaces the earlier
        // report.
        val crashFile = File(crashDir, "crash_${crashFileFormat.format(Date(clock()))}.log")
        val content = buildString {
            // The clock is read again here, so this time can differ slightly from the one in the
            // file name.
            appendLine("Crash Time: ${timeFormat.format(Date(clock()))}")
            appendLine("Thread: $threadName")
            appendLine("Exception: ${throwable.javaClass.name}")
            appendLine("Message: ${throwable.message.orEmpty()}")
            appendLine("SDK Global Handler Enabled: $globalHandlerEnabled")
            appendLine()
            appendLine("Device Info:")
            appendLine(headerProvider())
            appendLine()
            appendLine("Stacktrace:")
            appendLine(throwable.stackTraceToString())
        }
        crashFile.writeText(content)
        appendLog(
            level = "ERROR",
            tag = "DiagnosticsCrash",
            message = "Crash captured: ${throwable.javaClass.name}: ${throwable.message.orEmpty()}",
            throwable = throwable,
            config = config
        )
        return crashFile
    }

    @Synchronized
    fun cleanupExpiredFiles(config: DiagnosticsConfig) {
        // For example, if normalizedRetentionDays() returns 7, the cutoff is the current time
        // minus 604,800,000 ms.
        val cutoff = clock() - config.normalizedRetentionDays() * MILLIS_PER_DAY
        listOf("logs", "crashes", "exports").forEach { dirName ->
            val dir = File(rootDir, dirName)
            // Only regular files directly inside each folder are considered, and subfolders are
            // never removed.
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.lastModified() < cutoff) {
                    file.delete()
                }
            }
        }
    }

    fun rootDir(): File = rootDir

    // Once the day's log reaches the size limit, continue in numbered segments (day_1.log, day_2.log, ...).
    private fun resolveLogFile(config: DiagnosticsConfig): File {
        val dir = File(rootDir, "logs")
        val fileBase = dayFormat.format(Date(clock()))
        val primary = File(dir, "$fileBase.log")
        // The size check runs before the append, so a file can pass the limit by one line. With a
        // limit of 1000, a 990-byte file takes a 50-byte line and grows to 1040, and the next call
        // moves on to day_1.log.
        if (primary.exists() && primary.length() >= config.maxLogFileSizeBytes) {
            var index = 1
            // The loop scans upward from 1 and returns the first segment that is missing or under
            // the limit. Full segments are rechecked on every call.
            while (true) {
                val segmented = File(dir, "${fileBase}_$index.log")
                if (!segmented.exists() || segmented.length() < config.maxLogFileSizeBytes) {
                    return segmented
                }
                index++
            }
        }
        return primary
    }

    private companion object {
        /**
         * This equals 86,400,000 ms.
         */
        const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L
    }
}
