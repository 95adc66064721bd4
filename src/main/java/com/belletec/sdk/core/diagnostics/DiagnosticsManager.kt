/*
 * Keeps on-device diagnostics running. init builds a file store under the app's files directory,
 * removes expired files, sends network interceptor messages into log, and can install a
 * process-wide crash handler. log, recordSdkException and exportDiagnostics do nothing or fail
 * while the store is null or the config is disabled, so init must run first. Calling init again
 * with a disabled config undoes all of this setup.
 */
package com.belletec.sdk.core.diagnostics

import android.content.Context
import com.belletec.sdk.core.okhttp.okhttp3.logging.NetworkDiagnosticsLogSink
import java.io.File

object DiagnosticsManager {

    /**
     * Stays null until init runs with an enabled config; every write path checks it first, so it
     * also marks whether diagnostics are initialized.
     */
    internal var fileStore: DiagnosticsFileStore? = null
    private var config: DiagnosticsConfig = DiagnosticsConfig()
    private var crashHandlerInstalled: Boolean = false
    /**
     * The default handler that was in place before ours, saved so crashes can be passed on to it
     * and it can be restored later.
     */
    private var originalCrashHandler: Thread.UncaughtExceptionHandler? = null

    @Synchronized
    fun init(
        context: Context,
        config: DiagnosticsConfig = DiagnosticsConfig()
    ) {
       this.config = config
        // Disabling undoes the side effects of an earlier enabled init, so later log and export
        // calls become no-ops.
        if (!config.enabled) {
            this.fileStore = null
            NetworkDiagnosticsLogSink.clear()
            restoreOriginalCrashHandlerIfNeeded()
            return
        }

        // Falls back to the passed context when applicationContext is null.
        val applicationContext = context.applicationContext ?: context
        fileStore = DiagnosticsFileStore(
            rootDir = File(applicationContext.filesDir, "funny_sdk_diagnostics"),
            headerProvider = {
                DiagnosticsDeviceInfoProvider.createHeader(
                    context = applicationContext,
                    config = config
                )
            }
        )
        this.fileStore?.cleanupExpiredFiles(config)
        // Network interceptor lines go into this same store with level NETWORK.
        NetworkDiagnosticsLogSink.setLogger { message ->
            log("NETWORK", "OkHttpInterceptor", message)
        }
        installCrashHandlerIfNeeded(config)
    }

    fun log(
        level: String,
        tag: String,
        message: String,
        throwable: Throwable? = null
    ) {
        val store = fileStore ?: return
        if (!config.enabled) {
            return
        }
        // A failing write is swallowed, so an Exception from the store does not reach the caller.
        try {
            store.appendLog(
                level = level,
                tag = tag,
                message = message,
                throwable = throwable,
                config = config
            )
        } catch (_: Exception) {
        }
    }

    fun recordSdkException(
        tag: String,
        throwable: Throwable,
        extra: String? = null
    ) {
        val store = fileStore ?: return
        if (!config.enabled) {
            return
        }
        try {
            // With extra "login" and message "timeout", the logged message is "login: timeout"; a
            // null or blank extra logs just "timeout".
            val message = if (extra.isNullOrBlank()) {
                throwable.message.orEmpty()
            } else {
                "$extra: ${throwable.message.orEmpty()}"
            }
            store.appendLog(
                level = "ERROR",
                tag = tag,
                message = message,
                throwable = throwable,
                config = config
            )
            // Also stored as a crash record with globalHandlerEnabled = false, so handled SDK exceptions appear
            // next to real uncaught crashes.
            store.writeCrash(
                threadName = Thread.currentThread().name,
                throwable = throwable,
                globalHandlerEnabled = false,
                config = config
            )
        } catch (_: Exception) {
        }
    }

    fun exportDiagnostics(
        context: Context,
        callback: (Result<File>) -> Unit
    ) {
        val store = fileStore
        if (!config.enabled || store == null) {
            callback(Result.failure(IllegalStateException("Diagnostics is disabled or not initialized")))
            return
        }
        // The callback runs on the calling thread with either the exported file or the exception
        // that was thrown.
        val exported = try {
            store.cleanupExpiredFiles(config)
            val exporter = DiagnosticsExporter(store.rootDir())
            val files = exporter.collectRelativeFileNames()
            val applicationContext = context.applicationContext ?: context
            val manifest = DiagnosticsDeviceInfoProvider.createManifest(
                context = applicationContext,
                config = config,
                files = files
            )
            exporter.export(manifest)
        } catch (error: Exception) {
            callback(Result.failure(error))
            return
        }
        callback(Result.success(exported))
    }

    fun cleanupExpiredFiles(context: Context) {
        // Without an initialized store, an enabled config gets a temporary store on the same
        // directory for this cleanup alone; a disabled config does nothing.
        val store = fileStore ?: if (config.enabled) {
            val applicationContext = context.applicationContext ?: context
            DiagnosticsFileStore(
                rootDir = File(applicationContext.filesDir, "funny_sdk_diagnostics"),
                headerProvider = {
                    DiagnosticsDeviceInfoProvider.createHeader(applicationContext, config)
                }
            )
        } else {
            null
        }
        store?.cleanupExpiredFiles(config)
    }

    @Synchronized
    private fun installCrashHandlerIfNeeded(config: DiagnosticsConfig) {
        if (!config.enableGlobalCrashHandler) {
            restoreOriginalCrashHandlerIfNeeded()
            return
        }
        // Prevents wrapping our own handler a second time on repeated init, which would chain it
        // to itself.
        if (crashHandlerInstalled) {
            return
        }
        originalCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The lambda reads fileStore when a crash happens, so it uses the current store, but it
        // keeps the config passed here.
        Thread.setDefaultUncaughtExceptionHandler(
            DiagnosticsCrashHandler(originalCrashHandler) { thread, throwable ->
                fileStore?.writeCrash(
                    threadName = thread.name,
                    throwable = throwable,
                    globalHandlerEnabled = true,
                    config = config
                )
            }
        )
        crashHandlerInstalled = true
    }

    @Synchronized
    private fun restoreOriginalCrashHandlerIfNeeded() {
        // Changes the global handler only when this object replaced it earlier.
        if (crashHandlerInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(originalCrashHandler)
        }
        crashHandlerInstalled = false
        originalCrashHandler = null
    }

    /**
     * Puts the singleton back to its state before init, for use between tests.
     */
    internal fun resetForTest() {
        fileStore = null
        config = DiagnosticsConfig()
        NetworkDiagnosticsLogSink.clear()
        restoreOriginalCrashHandlerIfNeeded()
    }
}
