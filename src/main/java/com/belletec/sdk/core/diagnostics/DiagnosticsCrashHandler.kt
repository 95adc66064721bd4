/*
 * Uncaught-exception handler that first passes the thread and throwable to recordCrash. It then
 * always forwards the crash to the previously installed handler, if there is one, even when
 * recording throws.
 */
package com.belletec.sdk.core.diagnostics

class DiagnosticsCrashHandler(
    private val originalHandler: Thread.UncaughtExceptionHandler?,
    private val recordCrash: (Thread, Throwable) -> Unit
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            recordCrash(thread, throwable)
        } catch (_: Exception) {
            // 崩溃采集不能影响宿主 App 原有的异常链。
        } finally {
            // 先记录崩溃，再把异常继续交给原有处理器，避免吞掉真实崩溃处理流程。
            originalHandler?.uncaughtException(thread, throwable)
        }
    }
}
