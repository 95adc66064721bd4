/*
 * Builds the plain-text blocks for diagnostics output. createHeader writes environment details at
 * the top of a log file and ends with a "---- Logs ----" marker line. createManifest describes an
 * export and lists its file names. Both share one date formatter and the app-version lookup, and
 * show the retention days after normalization. Both take an optional timestamp, which defaults to
 * the current time.
 */
package com.belletec.sdk.core.diagnostics

import android.app.Application
import android.content.Context
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DiagnosticsDeviceInfoProvider {

    /**
     * Locale.US keeps digits and separators in ASCII whatever the device locale. Times are
     * rendered in the default time zone with millisecond precision.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun createHeader(
        context: Context,
        config: DiagnosticsConfig,
        createdAt: Long = System.currentTimeMillis()
    ): String {
        return buildString {
            // 日志 header 先写排查所需的环境信息。
            appendLine("Funny SDK Diagnostics Log")
            appendLine("Created At: ${dateFormat.format(Date(createdAt))}")
            appendLine("Package Name: ${context.packageName}")
            appendLine("App Version: ${getAppVersion(context)}")
            appendLine("SDK Version: 3.0.3")
            appendLine("Android Version: ${Build.VERSION.RELEASE}")
            appendLine("API Level: ${Build.VERSION.SDK_INT}")
            appendLine("Brand: ${Build.BRAND}")
            appendLine("Model: ${Build.MODEL}")
            appendLine("Device: ${Build.DEVICE}")
            appendLine("Process Name: ${getProcessName(context)}")
            appendLine("Locale: ${Locale.getDefault()}")
            appendLine("Global Crash Handler Enabled: ${config.enableGlobalCrashHandler}")
            // The value shown is the normalized one, so a configured 0 or -3 is printed as 7.
            appendLine("Retention Days: ${config.normalizedRetentionDays()}")
            appendLine()
            // append followed by appendLine leaves exactly one newline after the marker, so the
            // first log entry starts on its own line.
            append("---- Logs ----")
            appendLine()
        }
    }

    fun createManifest(
        context: Context,
        config: DiagnosticsConfig,
        files: List<String>,
        exportedAt: Long = System.currentTimeMillis()
    ): String {
        return buildString {
            appendLine("Funny SDK Diagnostics Export")
            appendLine("Exported At: ${dateFormat.format(Date(exportedAt))}")
            appendLine("Package Name: ${context.packageName}")
            appendLine("App Version: ${getAppVersion(context)}")
            appendLine("SDK Version: 3.0.3")
            appendLine("Android Version: ${Build.VERSION.RELEASE}")
            appendLine("API Level: ${Build.VERSION.SDK_INT}")
            appendLine("Brand: ${Build.BRAND}")
            appendLine("Model: ${Build.MODEL}")
            appendLine("Retention Days: ${config.normalizedRetentionDays()}")
            appendLine()
            appendLine("Files:")
            // Each file appears as "- name" on its own line. An empty list leaves "Files:" as the
            // last line.
            files.forEach { appendLine("- $it") }
        }
    }

    private fun getAppVersion(context: Context): String {
        return try {
            // Any failure, such as the package not being found, makes the whole version read
            // "unknown".
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28, longVersionCode also carries versionCodeMajor. For example, versionName
            // "1.2" with code 45 yields "1.2(45)", and a null versionName yields "unknown(45)".
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }
            "${packageInfo.versionName ?: "unknown"}($versionCode)"
        } catch (e: Exception) {
            "unknown"
        }
    }

    private fun getProcessName(context: Context): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName exists only from API 28. Older devices report the package
            // name instead, which matches only the default process name.
            Application.getProcessName()
        } else {
            context.packageName
        }
    }
}
