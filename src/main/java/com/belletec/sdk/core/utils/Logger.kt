/*
 * A shared logger that sends each message to Logcat and to DiagnosticsManager. Every message is
 * prefixed with the file, method and line of the caller's stack frame, plus the thread id. One
 * global enable flag turns both outputs on or off together. A blank per-call tag falls back to the
 * shared TAG.
 */
package com.belletec.sdk.core.utils

import android.util.Log
import com.belletec.sdk.core.diagnostics.DiagnosticsManager

object Logger {
    /**
     * Fallback tag used whenever a call passes a blank tag; setLogTag can replace it.
     */
    private var TAG = "[ FunnySdkLog ]"

    /**
     * When false, every log method returns before building the message, so neither Logcat nor
     * diagnostics receive anything.
     */
    var enable = true

    fun enableDebug(enable: Boolean) {
        this.enable = enable
    }

    fun enableLogFlag(): Boolean {
        return enable
    }

    @Deprecated(
        message = "该方法线程不安全，多个线程同时更改TAG时，如果同时在输出日志，可能会导致TAG混乱")
    /**
     * An empty tag is ignored and the previous one stays; a whitespace-only tag is accepted.
     */
    fun setLogTag(tag: String) {
        if (tag.isNotEmpty()) {
            TAG = tag
        }
    }

    private fun getStackTrace(msg:String):String{
        // Produces text like "(File.kt:method:42)  thread id 1:message".
        return "(${getStackFileName()}:${getStackMethodName()}:${getStackLineNumber()})  thread id ${getStackThreadId()}:$msg"
    }

    /**
     * The diagnostics entry gets the same tag and prefixed text as Logcat, with the level as a
     * plain label.
     */
    private fun writeDiagnostics(level: String, tag: String, message: String) {
        DiagnosticsManager.log(level, tag.ifBlank { TAG }, message)
    }

    // The first frame whose class is not Logger is the caller, however many Logger methods lie
    // between.
    private fun getStackFileName():String{
        // If the stack has no such frame, the error is caught and an empty name is returned.
        return try  {
            Throwable().stackTrace.first { it.className != Logger::class.java.name }.fileName
        } catch (exception:Exception) {
            ""
        }
    }

    private fun getStackMethodName():String{
        return try  {
            Throwable().stackTrace.first { it.className != Logger::class.java.name }.methodName
        } catch (exception:Exception) {
            ""
        }
    }

    private fun getStackLineNumber():Int{
        return try  {
            // -1 marks a line number that could not be read.
            Throwable().stackTrace.first { it.className != Logger::class.java.name }.lineNumber
        } catch (exception:Exception) {
            -1
        }
    }

    private fun getStackThreadId():Long{
        return try  {
            Thread.currentThread().id
        } catch (exception:Exception) {
            // 0 marks a thread id that could not be read.
            0
        }
    }

    @JvmOverloads
    fun logError(message: String, tag: String = "") {
        if (!enable) {
            return
        }
        val finalTag = tag.ifBlank { TAG }
        val logMessage = getStackTrace(message)
        Log.e(finalTag, logMessage)
        writeDiagnostics("ERROR", finalTag, logMessage)
    }

    @JvmOverloads
    fun logInfo(message: String, tag: String = "") {
        if (!enable) {
            return
        }
        val finalTag = tag.ifBlank { TAG }
        val logMessage = getStackTrace(message)
        Log.i(finalTag, logMessage)
        writeDiagnostics("INFO", finalTag, logMessage)
    }

    @JvmOverloads
    fun logDebug(message: String, tag: String = "") {
        if (!enable) {
            return
        }
        val finalTag = tag.ifBlank { TAG }
        val logMessage = getStackTrace(message)
        Log.d(finalTag, logMessage)
        writeDiagnostics("DEBUG", finalTag, logMessage)
    }

    @JvmOverloads
    fun logVerbose(message: String, tag: String = "") {
        if (!enable) {
            return
        }
        val finalTag = tag.ifBlank { TAG }
        val logMessage = getStackTrace(message)
        Log.v(finalTag, logMessage)
        writeDiagnostics("VERBOSE", finalTag, logMessage)
    }

    @JvmOverloads
    fun logWarn(message: String, tag: String = "") {
        if (!enable) {
            return
        }
        val finalTag = tag.ifBlank { TAG }
        val logMessage = getStackTrace(message)
        Log.w(finalTag, logMessage)
        writeDiagnostics("WARN", finalTag, logMessage)
    }
}
