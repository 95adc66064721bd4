/*
 * Writes log lines to Android's Log under one fixed tag, each prefixed with the caller's file,
 * method, line and thread id. A single flag set through enableDebug gates every level, and while
 * it is false each log call returns before any prefix is built. The prefix comes from walking a
 * new Throwable's stack for the first frame outside Logger, once for each field.
 */
package com.belletec.sdk.network.utils

import android.util.Log

object Logger {
    private const val TAG = "[ OkHttpManager ]"
    /**
     * Starts false, so nothing is logged until enableDebug(true) is called.
     */
    private var enable: Boolean = false

    fun enableDebug(enable: Boolean) {
        this.enable = enable
    }

    private fun getStackTrace(msg: String): String {
        return "(" + getStackFileName() + ":" + getStackMethodName() + ":" + getStackLineNumber() + ")  thread id " + getStackThreadId() + ":" + msg
    }

    private fun getStackFileName(): String {
        try {
            // The first frame whose class is not Logger is the caller, however many Logger
            // methods lie between.
            return Throwable().stackTrace.first { it.className != Logger::class.java.name }.fileName
        } catch (e: Exception) {
            // Empty or -1 fallbacks keep the line printable when the trace has no such frame.
            return ""
        }
    }

    private fun getStackMethodName(): String {
        try {
            return Throwable().stackTrace.first { it.className != Logger::class.java.name }.methodName
        } catch (e: Exception) {
            return ""
        }

    }

    private fun getStackLineNumber(): Int {
        try {
            return Throwable().stackTrace.first { it.className != Logger::class.java.name }.lineNumber
        } catch (e: Exception) {
            return -1
        }
    }

    private fun getStackThreadId(): Long {
        try {
            return Thread.currentThread().id
        } catch (e: Exception) {
            return 0
        }
    }

    fun logError(message: String) {
        // Returning before getStackTrace means no stack is walked while logging is off.
        if (!enable) return
        Log.e(TAG, getStackTrace(message))

    }

    fun logInfo(message: String) {
        if (!enable) return
        Log.i(TAG, getStackTrace(message))

    }

    fun logDebug(message: String) {
        if (!enable) return
        Log.d(TAG, getStackTrace(message))

    }

    fun logVerbose(message: String) {
        if (!enable) return
        Log.v(TAG, getStackTrace(message))

    }

    fun logWarn(message: String) {
        if (!enable) return
        Log.w(TAG, getStackTrace(message))

    }
}
